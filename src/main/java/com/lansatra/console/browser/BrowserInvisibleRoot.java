package com.lansatra.console.browser;

import com.lansatra.console.model.BrowserModel;

/**
 * The hidden root of the browser tree. It holds the connections root and the ignore list, and
 * it can never be removed.
 */
public class BrowserInvisibleRoot extends BrowserFolderNode {

    public BrowserInvisibleRoot(String name, BrowserModel browserModel) {
        super(name, browserModel);
    }

    public void removeNode() {
        // The root stays in the tree.
    }
}
