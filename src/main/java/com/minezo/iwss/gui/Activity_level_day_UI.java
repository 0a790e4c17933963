/*
 * GetRecord loads one daily record's encrypted and hit counts into public fields and adds them to
 * running totals.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.report.Activity_level_day;

import java.util.Vector;

public class Activity_level_day_UI
{
    public void GetRecord(Vector input_v, int index)
    {
	// An index past the end, or a null record, zeros the current counts and leaves the totals
	// unchanged.
	if(index < input_v.size()) {
	    Activity_level_day activity = (Activity_level_day) input_v.get(index);
	    if( activity != null ) {
		encrypted_count= activity.encrypted_transmission_count;
		hit_count= activity.hit_count;
		encrypted_total +=encrypted_count;
		hit_total +=hit_count;

	    }
	    else
	    {
		hit_count= 0;
		encrypted_count = 0;
	    }
	}
	else
	{
	    hit_count= 0;
	    encrypted_count = 0;
	}
    }
    public int encrypted_count = 0;
    public int hit_count = 0;
    public int encrypted_total = 0;
    public int hit_total = 0;
}
