/*
 * Orders ADHost objects by ascending response time, so sorting puts the fastest host first; equal
 * times compare as 0.
 */
package com.minezo.iwss.gui;

import java.util.Comparator;

class ADHostComparator implements Comparator  {

	@Override
	public int compare(Object obj1, Object obj2  ) {
		ADHost host1 = (ADHost)obj1;
		ADHost host2 = (ADHost)obj2;

		if( host1.getResTime() > host2.getResTime() )
		{
			return 1;
		}
		else if( host1.getResTime() < host2.getResTime() )
			return -1;
		else
			return 0;
	}
}
