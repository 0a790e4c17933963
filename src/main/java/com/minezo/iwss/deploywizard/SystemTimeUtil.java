/*
 * Builds the option lists for a date and time settings form: sync intervals, time-zone regions and
 * the cities in each region, each pairing a stored key with a label looked up through
 * MessageResourcesMgr.mrAdmin. The four static tables are filled once, when the class is
 * initialized, so every label lookup runs at that moment and not on each call. getInterval,
 * getContinent and getAllCity each copy one table into a new LinkedHashMap in table order. getCity
 * filters continent_city by region and takes each label from a fresh getAllCity map, returning the
 * cities sorted by name. Nothing changes the tables after initialization, and main only prints the
 * interval map.
 */
package com.minezo.iwss.deploywizard;

import com.minezo.iwss.gui.MessageResourcesMgr;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds only static tables and static methods, so callers use it without creating an instance.
 */
public class SystemTimeUtil {

    /**
     * Each row is {stored code, display label}; lower-case m means minutes and upper-case M means
     * month, and map keys are case-sensitive, so "30m" and "1M" never clash. Row order is the
     * order shown to the user, and row 6 is the default read by getDefaultIntervalValue, so
     * inserting or removing a row above it changes the default.
     */
    private static String[][] interval_opt = {
            {"30m", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.30_min")},
            {"1h", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.1_hour")},
            {"2h", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.2_hours")},
            {"4h", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.4_hours")},
            {"6h", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.6_hours")},
            {"12h", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.12_hours")},
            {"1d", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.1_day")},
            {"2d", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.2_days")},
            {"1w", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.1_week")},
            {"1M", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.1_month")}};

    /**
     * Keys here must match the first column of continent_city exactly, including case, because
     * getCity compares them with equals; "US" is treated as a region like the continents.
     */
    private static String[][] continent_opt = {
            {"Africa", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.africa")},
            {"America", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.america")},
            {"Asia", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asia")},
            {"Atlantic", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.atlantic")},
            {"Australia", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.australia")},
            {"Europe", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.europe")},
            {"Pacific", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.pacific")},
            {"US", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us")}};

    /**
     * Keys are bare city names with no leading space, matched against the trimmed names from
     * continent_city. "Pacific" appears once here as a US zone, separate from the "Pacific" region
     * key in continent_opt, so the city map holds no duplicate key. Rows are grouped by region
     * rather than sorted, and getAllCity keeps that order.
     */
    private static String[][] city_opt = {
            {"Kwajalein", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.pac_kwajalein")},
            {"Midway", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.pac_midway")},
            {"Honolulu", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.pac_honolulu")},
            {"Fiji", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.pac_fiji")},
            {"Auckland", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.pac_auckland")},
            {"Guam", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.pac_guam")},
            {"Anchorage", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_anchorage")},
            {"Godthab", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_godthab")},
            {"Los_Angeles", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_los_angeles")},
            {"Denver", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_denver")},
            {"Phoenix", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_phoeix")},
            {"Chicago", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_chicago")},
            {"Tegucigalpa", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_tegucigalpa")},
            {"New_York", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_new_york")},
            {"Bogota", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_bogota")},
            {"La_Paz", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_la_paz")},
            {"St_Johns", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_st_johns")},
            {"Buenos_Aires", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_buenos_aires")},
            {"Noronha", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_noronha")},
            {"Lima", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_lima")},
            {"Mexico_City", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_mexico")},
            {"Chihuahua", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_chihuahua")},
            {"Santiago", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.ame_santiago")},
            {"Azores", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.atl_azores")},
            {"Dublin", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_dublin")},
            {"Berlin", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_berlin")},
            {"Brussels", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_brussels")},
            {"Paris", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_paris")},
            {"Athens", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_athens")},
            {"Amsterdam", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_amsterdam")},
            {"Belgrade", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_belgrade")},
            {"Bucharest", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_bucharest")},
            {"Moscow", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.eur_moscow")},
            {"Harare", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.afr_harare")},
            {"Cairo", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.afr_cairo")},
            {"Nairobi", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.afr_nairobi")},
            {"Baghdad", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_baghdad")},
            {"Tehran", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_tehran")},
            {"Muscat", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_muscat")},
            {"Kabul", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_kabul")},
            {"Karachi", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_karachi")},
            {"Calcutta", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_calcutta")},
            {"Almaty", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_almaty")},
            {"Bangkok", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_bangkok")},
            {"Shanghai", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_shanghai")},
            {"Taipei", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_taipei")},
            {"Tokyo", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_tokyo")},
            {"Magadan", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_magadan")},
            {"Jerusalem", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_jerusalem")},
            {"Kuwait", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_kuwait")},
            {"Baku", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_baku")},
            {"Katmandu", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_katmandu")},
            {"Dhaka", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_dhaka")},
            {"Colombo", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_colombo")},
            {"Rangoon", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_rangoon")},
            {"Krasnoyarsk", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_krasnoyarsk")},
            {"Hong_Kong", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_hong_kong")},
            {"Irkutsk", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_irkutsk")},
            {"Kuala_Lumpur", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_lumpur")},
            {"Manila", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_manila")},
            {"Singapore", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_singapore")},
            {"Seoul", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_seoul")},
            {"Yakutsk", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.asi_yakutsk")},
            {"Adelaide", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.aus_adelaide")},
            {"Brisbane", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.aus_brisbane")},
            {"Darwin", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.aus_darwin")},
            {"Melbourne", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.aus_melbourne")},
            {"Hobart", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.aus_hobart")},
            {"Perth", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.aus_perth")},
            {"Arizona", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us_arizona")},
            {"Pacific", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us_pacific")},
            {"Alaska", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us_alaska")},
            {"Hawaii", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us_hawaii")},
            {"Eastern", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us_eastern")},
            {"East-Indiana", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us_indiana")},
            {"Central", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us_central")},
            {"Mountain", MessageResourcesMgr.mrAdmin.getMessage("admin.iwsva_config.date_time.us_mountain")}};

    /**
     * Pairs each region key with one of its cities; the city column carries a leading space, which
     * getCity trims for the label lookup but keeps in the returned key. A city added here without
     * a matching city_opt row would come back with a null label, because getCity uses
     * LinkedHashMap.get.
     */
    private static String[][] continent_city = {
            {"Pacific", " Kwajalein"},
            {"Pacific", " Midway"},
            {"Pacific", " Honolulu"},
            {"Pacific", " Fiji"},
            {"Pacific", " Auckland"},
            {"Pacific", " Guam"},
            {"America", " Anchorage"},
            {"America", " Godthab"},
            {"America", " Los_Angeles"},
            {"America", " Denver"},
            {"America", " Phoenix"},
            {"America", " Chicago"},
            {"America", " Tegucigalpa"},
            {"America", " New_York"},
            {"America", " Bogota"},
            {"America", " La_Paz"},
            {"America", " St_Johns"},
            {"America", " Buenos_Aires"},
            {"America", " Noronha"},
            {"America", " Lima"},
            {"America", " Mexico_City"},
            {"America", " Chihuahua"},
            {"America", " Santiago"},
            {"Atlantic", " Azores"},
            {"Europe", " Dublin"},
            {"Europe", " Berlin"},
            {"Europe", " Brussels"},
            {"Europe", " Paris"},
            {"Europe", " Athens"},
            {"Europe", " Amsterdam"},
            {"Europe", " Belgrade"},
            {"Europe", " Bucharest"},
            {"Europe", " Moscow"},
            {"Africa", " Harare"},
            {"Africa", " Cairo"},
            {"Africa", " Nairobi"},
            {"Asia", " Baghdad"},
            {"Asia", " Tehran"},
            {"Asia", " Muscat"},
            {"Asia", " Kabul"},
            {"Asia", " Karachi"},
            {"Asia", " Calcutta"},
            {"Asia", " Almaty"},
            {"Asia", " Bangkok"},
            {"Asia", " Shanghai"},
            {"Asia", " Taipei"},
            {"Asia", " Tokyo"},
            {"Asia", " Magadan"},
            {"Asia", " Jerusalem"},
            {"Asia", " Kuwait"},
            {"Asia", " Baku"},
            {"Asia", " Katmandu"},
            {"Asia", " Dhaka"},
            {"Asia", " Colombo"},
            {"Asia", " Rangoon"},
            {"Asia", " Krasnoyarsk"},
            {"Asia", " Hong_Kong"},
            {"Asia", " Irkutsk"},
            {"Asia", " Kuala_Lumpur"},
            {"Asia", " Manila"},
            {"Asia", " Singapore"},
            {"Asia", " Seoul"},
            {"Asia", " Yakutsk"},
            {"Australia", " Adelaide"},
            {"Australia", " Brisbane"},
            {"Australia", " Darwin"},
            {"Australia", " Melbourne"},
            {"Australia", " Hobart"},
            {"Australia", " Perth"},
            {"US", " Arizona"},
            {"US", " Pacific"},
            {"US", " Alaska"},
            {"US", " Hawaii"},
            {"US", " Eastern"},
            {"US", " East-Indiana"},
            {"US", " Central"},
            {"US", " Mountain"}};

    /**
     * Builds a new map on every call, so a caller may add or remove entries without touching the
     * shared table; iteration yields the codes in table order, from "30m" up to "1M".
     */
    public static LinkedHashMap<String, String> getInterval() {
        LinkedHashMap<String, String> interval = new LinkedHashMap<>();
        for (int i = 0; i < interval_opt.length; i++) {
            String key = interval_opt[i][0];
            String value = interval_opt[i][1];
            // A repeated code would overwrite the earlier label while keeping the earlier
            // position; the codes in interval_opt are all distinct, so each row gives one entry.
            interval.put(key, value);
        }
        return interval;
    }

    /**
     * Reads the code in row 6 of interval_opt: counting from 0 through "30m", "1h", "2h", "4h",
     * "6h", "12h", row 6 is "1d", which is returned. The result is a code that getInterval also
     * returns as a key, so it can be matched against that map.
     */
    public static String getDefaultIntervalValue() {
        return interval_opt[6][0];
    }

    /**
     * Same copy as getInterval, over continent_opt: a new map each call, in table order from
     * Africa to US, with no sorting applied.
     */
    public static LinkedHashMap<String, String> getContinent() {
        LinkedHashMap<String, String> continent = new LinkedHashMap<>();
        for (int i = 0; i < continent_opt.length; i++) {
            String key = continent_opt[i][0];
            String value = continent_opt[i][1];
            continent.put(key, value);
        }
        return continent;
    }

    /**
     * Maps each bare city name to its label. A new map is built on every call, and that includes
     * each call to getCity.
     */
    public static LinkedHashMap<String, String> getAllCity() {
        LinkedHashMap<String, String> allCity = new LinkedHashMap<>();
        for (int i = 0; i < city_opt.length; i++) {
            String key = city_opt[i][0];
            String value = city_opt[i][1];
            allCity.put(key, value);
        }
        return allCity;
    }

    /**
     * Returns the cities of one region as leading-space name to label. Example:
     * getCity("Atlantic") matches only the row {"Atlantic", " Azores"}, trims it to "Azores",
     * looks up that label and returns a single entry keyed " Azores". A null, misspelled or
     * differently cased region matches no row and gives an empty map. Because every key starts
     * with the same space, TreeMap order is the plain alphabetical order of the city names, so
     * "Asia" lists " Almaty" before " Baghdad" even though the table lists Baghdad first.
     */
    public static TreeMap<String, String> getCity(String continent) {
        TreeMap<String, String> city = new TreeMap<>();
        // Fetched once before the loop so that all matches share one lookup map instead of
        // rebuilding it for every row.
        LinkedHashMap<String, String> allCity = getAllCity();
        for (int i = 0; i < continent_city.length; i++) {
            // Calling equals on the table value rather than on the argument means a null continent
            // just fails every comparison instead of throwing.
            if (continent_city[i][0].equals(continent)) {
                // city names in continent_city carry a leading space; city_opt keys do not
                city.put(continent_city[i][1], allCity.get(continent_city[i][1].trim()));
            }
        }
        // Callers get keys such as " Tokyo" with the space kept, so code that stores or compares
        // the selected city must trim it first to match the city_opt keys.
        return city;
    }

    /**
     * Prints the interval options, one line per entry in table order, in the form "Key: 30m;
     * Value: " followed by that label; printing the map forces the class to initialize, so it also
     * runs every label lookup in all four tables.
     */
    public static void main(String[] args) {
        Map<String, String> myMap = getInterval();
        // Uses a raw Iterator and Map.Entry, so getKey and getValue return Object here; string
        // concatenation calls toString on them, which needs no cast.
        Iterator ite = myMap.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry e = (Map.Entry) ite.next();
            System.out.println("Key: " + e.getKey() + "; Value: " + e.getValue());
        }
    }
}
