/*
 * Small working replacement of Algolia's Index, for the hosted search: it searches records kept on
 * this side instead of on Algolia's servers.
 *
 * Settings (system properties):
 * - "algolia.records.file" names a JSON file holding an object of index name -> array of records;
 *   it is read at each search.
 * - Without it, the records are the children of the node "algolia.records.path" (default
 *   "searchIndexes") / index name in the Firebase database replacement; a record without an
 *   "objectID" gets its key.
 *
 * A record matches when each word of the query text is a word of one of its string attributes
 * (the last word may also be the start of one), ignoring case, and when it passes the filters. The
 * answer is {hits, nbHits, page, nbPages, hitsPerPage, processingTimeMS, exhaustiveNbHits, query,
 * params}, as Algolia's, with the matches of the attributes to highlight marked with &lt;em&gt; in
 * each hit's "_highlightResult". Hits keep the order of the records.
 */
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One index; made by {@link Client#getIndex(String)}.
 */
public class Index {

    /** System property naming the JSON file of records. */
    public static final String RECORDS_FILE_PROPERTY = "algolia.records.file";
    /** System property naming the database node that holds one child of records per index. */
    public static final String RECORDS_PATH_PROPERTY = "algolia.records.path";
    private static final String DEFAULT_RECORDS_PATH = "searchIndexes";
    private static final int DEFAULT_HITS_PER_PAGE = 20;
    private static final String PRE_TAG = "<em>";
    private static final String POST_TAG = "</em>";

    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    private final String indexName;

    Index(@NonNull String indexName) {
        this.indexName = indexName;
    }

    /**
     * Searches the records and hands the answer to the handler on the main thread.
     */
    public void searchAsync(@NonNull Query query, @NonNull CompletionHandler handler) {
        final Query params = new Query(query);
        final Handler main = new Handler(Looper.getMainLooper());
        final String file = System.getProperty(RECORDS_FILE_PROPERTY);
        if (file != null && !file.isEmpty()) {
            READER.execute(() -> {
                JSONObject content = null;
                AlgoliaException error = null;
                try {
                    content = search(readFile(file), params);
                } catch (AlgoliaException e) {
                    error = e;
                }
                final JSONObject answer = content;
                final AlgoliaException failure = error;
                main.post(() -> handler.requestCompleted(answer, failure));
            });
            return;
        }
        final String path = System.getProperty(RECORDS_PATH_PROPERTY, DEFAULT_RECORDS_PATH);
        FirebaseDatabase.getInstance().getReference(path).child(indexName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        final List<JSONObject> records = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            final Object record = JSONObject.wrap(child.getValue());
                            if (record instanceof JSONObject) {
                                final JSONObject json = (JSONObject) record;
                                if (!json.has("objectID")) {
                                    put(json, "objectID", child.getKey());
                                }
                                records.add(json);
                            }
                        }
                        try {
                            handler.requestCompleted(search(records, params), null);
                        } catch (AlgoliaException e) {
                            handler.requestCompleted(null, e);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        handler.requestCompleted(null, new AlgoliaException(error.getMessage()));
                    }
                });
    }

    private List<JSONObject> readFile(String file) throws AlgoliaException {
        final List<JSONObject> records = new ArrayList<>();
        try {
            final String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            final JSONArray array = new JSONObject(text).optJSONArray(indexName);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject record = array.optJSONObject(i);
                    if (record != null) {
                        records.add(record);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new AlgoliaException("Cannot read the records of " + indexName + " from " + file, e);
        }
        return records;
    }

    private static JSONObject search(List<JSONObject> records, Query query) throws AlgoliaException {
        final long start = System.currentTimeMillis();
        final Filters filters = Filters.parse(query.getFilters());
        final List<String> words = words(query.getQuery());
        final List<JSONObject> matches = new ArrayList<>();
        for (JSONObject record : records) {
            // Every record is scanned, and a query word must match exactly (or as a prefix, if it
            // is the last word). Algolia's search also tolerates typos, so a misspelt word finds
            // nothing here.
            if (filters.accepts(record) && matchesAllWords(record, words)) {
                matches.add(record);
            }
        }

        // No upper limit is applied here, unlike Algolia, which caps hitsPerPage at 1000.
        final int hitsPerPage = query.getHitsPerPage() != null && query.getHitsPerPage() > 0
                ? query.getHitsPerPage() : DEFAULT_HITS_PER_PAGE;
        final int page = query.getPage() != null && query.getPage() >= 0 ? query.getPage() : 0;
        final JSONArray hits = new JSONArray();
        for (int i = page * hitsPerPage; i < matches.size() && i < (page + 1) * hitsPerPage; i++) {
            hits.put(highlight(matches.get(i), words, query.getAttributesToHighlight()));
        }

        final JSONObject answer = new JSONObject();
        put(answer, "hits", hits);
        put(answer, "nbHits", matches.size());
        put(answer, "page", page);
        put(answer, "nbPages", (matches.size() + hitsPerPage - 1) / hitsPerPage);
        put(answer, "hitsPerPage", hitsPerPage);
        put(answer, "processingTimeMS", System.currentTimeMillis() - start);
        // This is always true here, because every record is checked. Algolia can answer false when
        // its count is approximate.
        put(answer, "exhaustiveNbHits", true);
        put(answer, "query", query.getQuery() != null ? query.getQuery() : "");
        put(answer, "params", query.build());
        return answer;
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            // Only thrown for a null name or a non-finite number, neither of which is put here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The words of a text, in lower case: its runs of letters and digits.
     */
    private static List<String> words(@Nullable String text) {
        final List<String> words = new ArrayList<>();
        if (text == null) {
            return words;
        }
        final String lower = text.toLowerCase(Locale.ROOT);
        int i = 0;
        while (i < lower.length()) {
            while (i < lower.length() && !Character.isLetterOrDigit(lower.charAt(i))) {
                i++;
            }
            final int begin = i;
            while (i < lower.length() && Character.isLetterOrDigit(lower.charAt(i))) {
                i++;
            }
            if (i > begin) {
                words.add(lower.substring(begin, i));
            }
        }
        return words;
    }

    /**
     * How much of the text word the query word matches: all of it when equal, its start when the
     * query word is the last one and a prefix of it, else 0.
     */
    private static int matchLength(String textWord, List<String> queryWords) {
        for (int i = 0; i < queryWords.size(); i++) {
            final String queryWord = queryWords.get(i);
            if (textWord.equals(queryWord)) {
                return textWord.length();
            }
            if (i == queryWords.size() - 1 && textWord.startsWith(queryWord)) {
                return queryWord.length();
            }
        }
        return 0;
    }

    private static boolean wordMatches(String textWord, String queryWord, boolean last) {
        return last ? textWord.startsWith(queryWord) : textWord.equals(queryWord);
    }

    private static boolean matchesAllWords(JSONObject record, List<String> queryWords) {
        final List<String> recordWords = new ArrayList<>();
        collectSearchableWords(record, recordWords);
        for (int i = 0; i < queryWords.size(); i++) {
            boolean found = false;
            for (String recordWord : recordWords) {
                if (wordMatches(recordWord, queryWords.get(i), i == queryWords.size() - 1)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * The words of every string in the record, nested ones included, except "objectID" and the
     * attributes starting with "_".
     */
    private static void collectSearchableWords(Object value, List<String> out) {
        if (value instanceof String) {
            out.addAll(words((String) value));
        } else if (value instanceof JSONObject) {
            final JSONObject object = (JSONObject) value;
            final Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                if (!key.equals("objectID") && !key.startsWith("_")) {
                    collectSearchableWords(object.opt(key), out);
                }
            }
        } else if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                collectSearchableWords(array.opt(i), out);
            }
        }
    }

    /**
     * A copy of the record with "_highlightResult" holding, for each string attribute to
     * highlight, {value, matchLevel, fullyHighlighted, matchedWords}.
     */
    private static JSONObject highlight(JSONObject record, List<String> queryWords,
                                        @Nullable String[] attributes) {
        final JSONObject hit;
        try {
            hit = new JSONObject(record.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final List<String> names = new ArrayList<>();
        if (attributes != null) {
            for (String attribute : attributes) {
                names.add(attribute);
            }
        } else {
            final Iterator<String> keys = record.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                if (!key.equals("objectID") && !key.startsWith("_")) {
                    names.add(key);
                }
            }
        }
        final JSONObject result = new JSONObject();
        for (String name : names) {
            final Object value = record.opt(name);
            // Only top-level string attributes get a highlight entry. Algolia also highlights
            // arrays and nested objects.
            if (value instanceof String) {
                put(result, name, highlightText((String) value, queryWords));
            }
        }
        put(hit, "_highlightResult", result);
        return hit;
    }

    private static JSONObject highlightText(String text, List<String> queryWords) {
        final StringBuilder value = new StringBuilder();
        final List<String> matchedWords = new ArrayList<>();
        boolean allWordsFull = true;
        int i = 0;
        while (i < text.length()) {
            if (!Character.isLetterOrDigit(text.charAt(i))) {
                value.append(text.charAt(i++));
                continue;
            }
            final int begin = i;
            while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) {
                i++;
            }
            final String word = text.substring(begin, i);
            final String lower = word.toLowerCase(Locale.ROOT);
            final int length = lower.length() == word.length() ? matchLength(lower, queryWords) : 0;
            if (length > 0) {
                value.append(PRE_TAG).append(word, 0, length).append(POST_TAG)
                        .append(word, length, word.length());
                for (int q = 0; q < queryWords.size(); q++) {
                    final String queryWord = queryWords.get(q);
                    if (wordMatches(lower, queryWord, q == queryWords.size() - 1)
                            && !matchedWords.contains(queryWord)) {
                        matchedWords.add(queryWord);
                    }
                }
            } else {
                value.append(word);
            }
            allWordsFull &= length == word.length();
        }
        final String matchLevel = matchedWords.isEmpty() ? "none"
                : matchedWords.size() == queryWords.size() ? "full" : "partial";
        final JSONObject result = new JSONObject();
        put(result, "value", value.toString());
        put(result, "matchLevel", matchLevel);
        put(result, "fullyHighlighted", !matchedWords.isEmpty() && allWordsFull);
        put(result, "matchedWords", new JSONArray(matchedWords));
        return result;
    }

    /**
     * Facet filters: terms "attribute:value" (the value may be quoted, and a term may start with
     * NOT), joined by OR within a group and by AND between groups; parentheses only group. A term
     * holds when the attribute's value, or one of its values for a list, equals the value,
     * ignoring case.
     */
    private static final class Filters {

        /**
         * AND of ORs of terms: {attribute, value, "NOT" or null}.
         */
        private final List<List<String[]>> groups = new ArrayList<>();

        static Filters parse(@Nullable String filters) throws AlgoliaException {
            final Filters parsed = new Filters();
            if (filters == null || filters.trim().isEmpty()) {
                return parsed;
            }
            final String plain = filters.replace('(', ' ').replace(')', ' ');
            for (String and : plain.split("\\s+AND\\s+")) {
                final List<String[]> group = new ArrayList<>();
                for (String or : and.split("\\s+OR\\s+")) {
                    String term = or.trim();
                    String not = null;
                    if (term.startsWith("NOT ")) {
                        not = "NOT";
                        term = term.substring(4).trim();
                    }
                    final int colon = term.indexOf(':');
                    // Only facet terms are supported. A numeric comparison such as "price > 5" has
                    // no colon and is refused here. A range such as "price:10 TO 20" is compared
                    // as the text "10 TO 20", while Algolia supports both.
                    if (colon <= 0) {
                        throw new AlgoliaException("Unsupported filter: " + or.trim());
                    }
                    group.add(new String[]{unquote(term.substring(0, colon)),
                            unquote(term.substring(colon + 1)), not});
                }
                parsed.groups.add(group);
            }
            return parsed;
        }

        private static String unquote(String text) {
            final String trimmed = text.trim();
            if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
                return trimmed.substring(1, trimmed.length() - 1);
            }
            return trimmed;
        }

        boolean accepts(JSONObject record) {
            for (List<String[]> group : groups) {
                boolean any = false;
                for (String[] term : group) {
                    if (holds(record.opt(term[0]), term[1]) != (term[2] != null)) {
                        any = true;
                        break;
                    }
                }
                if (!any) {
                    return false;
                }
            }
            return true;
        }

        private static boolean holds(@Nullable Object attribute, String value) {
            if (attribute instanceof JSONArray) {
                final JSONArray array = (JSONArray) attribute;
                for (int i = 0; i < array.length(); i++) {
                    if (holds(array.opt(i), value)) {
                        return true;
                    }
                }
                return false;
            }
            return attribute != null && attribute != JSONObject.NULL
                    && String.valueOf(attribute).equalsIgnoreCase(value);
        }
    }
}
