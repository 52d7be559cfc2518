// Stand-in for Hyphenate IM com.hyphenate.chat.EMGroupManager (the app joins no groups).
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
