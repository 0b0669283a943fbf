/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.extensions;

import java.util.List;

public interface ISearchCollectionPage {
    List<Item> getCurrentPage();

    /** The builder of the next page, or null after the last one. */
    ItemRequestBuilder.SearchRequestBuilder getNextPage();
}
