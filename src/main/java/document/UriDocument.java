/*
 * Wraps a document inside a user-granted tree so callers can walk it. fromTreeUri gives the root,
 * and listFiles queries the content resolver for the direct children. Each child keeps a
 * tree-based URI, so it can be listed in turn. Name and MIME type come from the listing query, so
 * the root has no name. Nothing is cached, and each listFiles call queries again.
 */
package document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A document in a tree that the user granted, read through DocumentsContract.
 */
public class UriDocument {
    private final Context context;
    private final Uri uri;
    private final String name;
    private final String mimeType;

    private UriDocument(Context context, Uri uri, String name, String mimeType) {
        this.context = context;
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
    }

    /** The root document of a tree URI. */
    public static UriDocument fromTreeUri(Context context, Uri treeUri) {
        // A tree URI that already points at a document is rooted at that document; otherwise the
        // tree's own top document is used.
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        return new UriDocument(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId),
                null, DocumentsContract.Document.MIME_TYPE_DIR);
    }

    /** The documents directly inside this one; none when it cannot be listed. */
    public UriDocument[] listFiles() {
        List<UriDocument> children = new ArrayList<UriDocument>();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] columns = {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE};
        try (Cursor cursor = context.getContentResolver().query(childrenUri, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes 0, 1 and 2 follow the order of columns above: document id,
                // display name, MIME type.
                children.add(new UriDocument(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2)));
            }
        } catch (Exception e) {
            // Any failure discards the children already read, so the caller gets either the full
            // list or none of it.
            return new UriDocument[0];
        }
        return children.toArray(new UriDocument[0]);
    }

    public String getName() {
        return name;
    }

    public boolean isFile() {
        // Only a non-empty, non-directory MIME type counts as a file; the root and entries with no
        // type are not files.
        return mimeType != null && !mimeType.isEmpty() && !DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }

    public Uri getUri() {
        return uri;
    }
}
