/*
 * A ListContent whose list type id is 1; each constructor passes its arguments unchanged to the
 * matching ListContent constructor.
 */
package com.minezo.iwss.policy;

public class URLListContent extends ListContent {
    public int getListTypeID() {
        return 1;
    }

    public URLListContent(int _listid, int _entryid, String _content) {
        super(_listid, _entryid, _content);
    }

    public URLListContent(int _listid, int _entryid) {
        super(_listid, _entryid);
    }

    public URLListContent(int _listid, String _content) {
        super(_listid, _content);
    }

    public URLListContent(int _listid) {
        super(_listid);
    }
}
