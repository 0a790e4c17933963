/*
 * Loads the type table from IWSSJNI.GetVSAPITypeTable once, at construction, and sorts its rows
 * into seven category lists by their first pipe-separated field. Each getter sorts its list in
 * place by IWSSVSAPIType's natural ordering and returns the internal list itself. Callers
 * therefore see the stored data and can change it.
 */
package com.minezo.iwss.gui;

import java.util.ArrayList;
import java.util.Collections;

public class IWSSVSAPIUtil {

    private ArrayList<IWSSVSAPIType> officeList = new ArrayList<IWSSVSAPIType>();
    private ArrayList<IWSSVSAPIType> pictureList = new ArrayList<IWSSVSAPIType>();
    private ArrayList<IWSSVSAPIType> execList = new ArrayList<IWSSVSAPIType>();
    private ArrayList<IWSSVSAPIType> audiovideoList = new ArrayList<IWSSVSAPIType>();
    private ArrayList<IWSSVSAPIType> javaList = new ArrayList<IWSSVSAPIType>();
    private ArrayList<IWSSVSAPIType> archivList = new ArrayList<IWSSVSAPIType>();
    private ArrayList<IWSSVSAPIType> otherList = new ArrayList<IWSSVSAPIType>();

    public IWSSVSAPIUtil() {

        init();

    }

    private void init() {

        String[] fileTypeList = IWSSJNI.GetVSAPITypeTable();
        for (int i = 0; i < fileTypeList.length; i++) {
            if (fileTypeList[i] != null) {
                // Splits on a literal '|'. "office|a|b" gives three parts, but "office|a|" gives
                // two because split drops trailing empty strings, so the length check skips that
                // row.
                String[] test = fileTypeList[i].split("\\|");
                if (test.length == 3) {
                    IWSSVSAPIType fileType = new IWSSVSAPIType(test[0], test[1],
                            test[2]);
                    // Category names match case-insensitively, so "Office" also joins officeList;
                    // any category not recognised falls into otherList.
                    if ("office"
                            .equalsIgnoreCase(test[0])) {
                        addToList(officeList, fileType);
                    } else if ("picture"
                            .equalsIgnoreCase(test[0])) {
                        addToList(pictureList, fileType);
                    } else if ("exec".equalsIgnoreCase(test[0])) {
                        addToList(execList, fileType);
                    } else if ("audiovideo"
                            .equalsIgnoreCase(test[0])) {
                        addToList(audiovideoList, fileType);
                    } else if ("java".equalsIgnoreCase(test[0])) {
                        addToList(javaList, fileType);
                    } else if ("archiv".equalsIgnoreCase(test[0])) {
                        addToList(archivList, fileType);
                    } else {
                        addToList(otherList, fileType);
                    }
                }
            }
        }

    }

    public ArrayList<IWSSVSAPIType> getOfficeList() {
        Collections.sort(officeList);
        return officeList;
    }

    public ArrayList<IWSSVSAPIType> getPictureList() {
        Collections.sort(pictureList);
        return pictureList;
    }

    public ArrayList<IWSSVSAPIType> getExecList() {
        Collections.sort(execList);
        return execList;
    }

    public ArrayList<IWSSVSAPIType> getAudiovideoList() {
        Collections.sort(audiovideoList);
        return audiovideoList;
    }

    public ArrayList<IWSSVSAPIType> getJavaList() {
        Collections.sort(javaList);
        return javaList;
    }

    public ArrayList<IWSSVSAPIType> getArchivList() {
        Collections.sort(archivList);
        return archivList;
    }

    public ArrayList<IWSSVSAPIType> getOtherList() {
        Collections.sort(otherList);
        return otherList;
    }

    /**
     * Appends vsapi only if no entry with an equal type name is present, so the first row seen for
     * a name wins and later duplicates are dropped. Name comparison is case-sensitive, unlike the
     * category match. A null list or entry is ignored, and each call scans the whole list.
     */
    public void addToList(ArrayList<IWSSVSAPIType> list, IWSSVSAPIType vsapi) {

        boolean flag = false;

        if ((list == null) || (vsapi == null)) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            IWSSVSAPIType type = list.get(i);
            if (vsapi.getTypeName().equals(type.getTypeName())) {
                flag = true;
            }
        }

        if (!flag) {
            list.add(vsapi);
        }

        return;

    }

}
