/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ItemRequestBuilder {
    private final File root;
    private final File file;

    ItemRequestBuilder(File root, File file) {
        this.root = root;
        this.file = file;
    }

    public ItemRequestBuilder getItemWithPath(String path) {
        return new ItemRequestBuilder(root, new File(file, path));
    }

    public CreateSessionRequestBuilder getCreateSession(ChunkedUploadSessionDescriptor descriptor) {
        // The descriptor is ignored; the session only writes to this item's local file.
        return new CreateSessionRequestBuilder();
    }

    public SearchRequestBuilder getSearch(String query) {
        return new SearchRequestBuilder(query);
    }

    public ContentRequestBuilder getContent() {
        return new ContentRequestBuilder();
    }

    public ItemRequest buildRequest() {
        return new ItemRequest();
    }

    public class ItemRequest {
        public void delete() {
            // File.delete fails on a folder that still holds items, whereas OneDrive deletes a
            // folder together with its contents.
            if (!file.delete()) {
                throw new ClientException("cannot delete " + file.getName(), null);
            }
        }
    }

    public class CreateSessionRequestBuilder {
        public CreateSessionRequestBuilder buildRequest() {
            return this;
        }

        public UploadSession post() {
            return new UploadSession(root, file);
        }
    }

    public class ContentRequestBuilder {
        public ContentRequestBuilder buildRequest() {
            return this;
        }

        public InputStream get() {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new ClientException(e.getMessage(), e);
            }
        }
    }

    /** Finds, below this item, every item whose path holds the query (case aside); one page. */
    public class SearchRequestBuilder {
        private final String query;

        SearchRequestBuilder(String query) {
            this.query = query.toLowerCase(Locale.ROOT);
        }

        public SearchRequestBuilder buildRequest() {
            return this;
        }

        public ISearchCollectionPage get() {
            List<Item> found = new ArrayList<>();
            collect(file, found);
            return new ISearchCollectionPage() {
                @Override
                public List<Item> getCurrentPage() {
                    return found;
                }

                @Override
                public SearchRequestBuilder getNextPage() {
                    return null;
                }
            };
        }

        private void collect(File dir, List<Item> found) {
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            Arrays.sort(children);
            for (File child : children) {
                Item item = Item.of(root, child);
                // The match is on the item's path, not on server-side indexed names or content.
                if (item.id.toLowerCase(Locale.ROOT).contains(query) && !child.getName().endsWith(".part")) {
                    found.add(item);
                }
                if (child.isDirectory()) {
                    collect(child, found);
                }
            }
        }
    }
}
