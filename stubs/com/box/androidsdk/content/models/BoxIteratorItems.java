// Box client stand-in: the items of a folder listing.
package com.box.androidsdk.content.models;

import java.util.ArrayList;

public class BoxIteratorItems extends ArrayList<BoxItem> {
}
