/*
 * A ContentProvider that answers search suggestion queries for products and supports no writes.
 * query and getType accept only URIs the static matcher maps to SEARCH_SUGGEST and throw
 * IllegalArgumentException for any other. A suggestion query builds a fresh ProductFTS for usr_Id
 * and this context, then hands it a column map that renames product columns to the names that
 * SearchManager suggestion cursors use. insert, update and delete throw
 * UnsupportedOperationException.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.model.ProductFTS;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

public class ProviderProducts extends ContentProvider {

    private static final String TAG = "SuggestUrlProvider";
    private static final String AUTHORITY = "zalnolin.com.amplemaxsm.custom.ProviderProducts";

    private static final int SEARCH_SUGGEST = 0;

    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/products");

    /**
     * Matches both the bare suggestion path and that path with one extra segment, which is the
     * typed text, and maps both to SEARCH_SUGGEST.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();
    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    private ProductFTS productFTS;
    /**
     * Public and 0 until set; every query passes its current value to ProductFTS.
     */
    public int usr_Id;

    /**
     * Aliases each column to a suggestion column name: Pro_Key becomes the first text line,
     * Pro_Name the second, Pro_Id the intent data a selected suggestion carries, and rowid becomes
     * _id, which cursor adapters require.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Pro_Key", "Pro_Key as suggest_text_1");
        map.put("Pro_Name", "Pro_Name as suggest_text_2");
        map.put("Pro_Id", "Pro_Id as suggest_intent_data");
        map.put("rowid", "rowid as _id");

        return map;
    }

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        //to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare, because the data helper is created on each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // selection becomes the query and selectionArgs[0] the filter, so a null or empty
                // selectionArgs throws instead of returning suggestions.
                return getSuggestions(selection, selectionArgs[0]);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    private Cursor getSuggestions(String query, String filtro) {
        // Rebuilt on every call, so the field holds only the last query's helper.
        productFTS = new ProductFTS(this.usr_Id);
        productFTS.setContext(this.getContext());

        // These names are keys of mColumnMap, which ProductFTS receives to produce the aliased
        // projection.
        String[] columns = new String[]{"Pro_Key", "Pro_Name", "Pro_Id", "rowid"};
        return productFTS.getByUser(mColumnMap, columns, query, filtro);
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // Tells the search framework that matched URIs return suggestion rows.
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
