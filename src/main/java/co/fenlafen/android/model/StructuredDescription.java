/*
 * Splits a description into a markdown part and a YAML metadata part, and joins them back in
 * toString. The package-private constructor sends lines between a "---" line and the next "..."
 * line to meta, and all other lines to doc. Metadata is turned into and from objects through one
 * shared Jackson YAML mapper. The markdown part can be parsed into a MarkDoc, which takes optional
 * "# " title and "## " subtitle lines that come before the body.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.MiscStringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Data
public class StructuredDescription {

    public static final String META_END_SEP = "...";
    public static final String META_START_SEP = "---";
    /**
     * Matches exactly three dots, alone or followed by whitespace and any text; "...." does not
     * match.
     */
    private static final Pattern REGEX_META_END_SEP = Pattern.compile("^[.]{3}(\\s.*)?");
    /**
     * "---" must be alone or followed by whitespace, so a line of four or more dashes stays in the
     * doc.
     */
    private static final Pattern REGEX_META_START_SEP = Pattern.compile("^" + (META_START_SEP + "(\\s.*)?"));

    /**
     * Shared by all instances for both reading and writing meta.
     */
    private static final ObjectMapper metaObjectMapper = new ObjectMapper(new YAMLFactory());

    @ToString
    @Data
    public static class MarkDoc {
        public static final String TITLE_SEP = "# ";

        public static final String SUBTITLE_SEP = "## ";

        /** title that is parsed out of the raw markdown description */
        private String shortTitle;

        /** subtitle that is parsed out of the raw markdown description */
        private String shortSubtitle;

        /** text following the title lines */
        private String description;

        /**
         * Heading lines count only until the first other non-blank line; after that every line is
         * kept verbatim. If a heading repeats, the later one wins. For example, "# T\n\n##
         * S\nbody\n# x" gives title "T", subtitle "S" and description "body\n# x".
         */
        public static MarkDoc valueOf(String description) {
            MarkDoc markDoc = new MarkDoc();

            // Null or empty input gives a MarkDoc whose fields are all null.
            if (StringUtils.isEmpty(description)) {
                return markDoc;
            }

            boolean titleStarted = false;
            List<String> desc = new ArrayList<>();
            try (LineNumberReader reader = new LineNumberReader(new StringReader(description.trim()))) {
                while (true) {
                    String l = reader.readLine();
                    if (l == null) {
                        break; // EOF
                    }

                    if (titleStarted) {
                        desc.add(l);
                        continue;
                    }

                    // Blank lines before the body are dropped, and the first body line loses its
                    // surrounding whitespace.
                    l = StringUtils.stripToNull(l);
                    if (l == null) {
                        continue;
                    }

                    if (l.startsWith(TITLE_SEP)) {
                        markDoc.shortTitle = l.substring(TITLE_SEP.length()).trim();
                    } else if (l.startsWith(SUBTITLE_SEP)) {
                        markDoc.shortSubtitle = l.substring(SUBTITLE_SEP.length()).trim();
                    } else {
                        titleStarted = true;
                        desc.add(l);
                    }
                }
            } catch (IOException e) {
                // ignore
            }

            markDoc.description = MiscStringUtils.join(desc, "\n");

            return markDoc;
        }

        @NonNull
        @Override
        public String toString() {
            List<String> strings = new ArrayList<>();
            if (shortTitle != null) {
                strings.add(TITLE_SEP + shortTitle);
            }
            if (shortSubtitle != null) {
                strings.add(SUBTITLE_SEP + shortSubtitle);
            }
            // The blank line appears only when a heading is present: title "T" and description "d"
            // give "# T\n\nd".
            if (!strings.isEmpty()) {
                strings.add("");
            }
            strings.add(description);

            return MiscStringUtils.join(strings, "\n");
        }
    }

    /**
     * markdown section
     */
    private String doc;

    /**
     * metadata in YAML format
     */
    private String meta;

    /**
     * Leaves doc and meta null; toString then returns an empty string.
     */
    public StructuredDescription() {
    }

    /**
     * For example, "intro\n---\na: 1\n...\noutro" gives doc "intro\noutro" and meta "a: 1".
     * Several blocks are merged into meta, and a block that is never closed sends every remaining
     * line to meta.
     */
    StructuredDescription(String description) {
        if (StringUtils.isEmpty(description)) {
            this.meta = "";
            this.doc = "";
            return;
        } else {
            List<String> docLines = new ArrayList<>();
            List<String> metaLines = new ArrayList<>();

            try (LineNumberReader reader = new LineNumberReader(new StringReader(description.trim()))) {
                boolean waitingForEndMeta = false;
                while (true) {
                    String l = reader.readLine();
                    if (l == null) {
                        break; // EOF
                    }

                    // The start check comes first, so a "---" line is always taken as a separator,
                    // even inside a metadata block.
                    if (REGEX_META_START_SEP.matcher(l).matches()) {
                        waitingForEndMeta = true;
                        continue;
                    }

                    // A "..." line outside a block is kept in doc.
                    if (waitingForEndMeta && REGEX_META_END_SEP.matcher(l).matches()) {
                        waitingForEndMeta = false;
                        continue;
                    }

                    (waitingForEndMeta ? metaLines : docLines).add(l);
                }
            } catch (IOException e) {
                // ignore
            }

            this.doc = MiscStringUtils.join(docLines, "\n");
            this.meta = MiscStringUtils.join(metaLines, "\n");
        }
    }

    MarkDoc getDocAsMarkDoc() {
        // Parses again on every call; nothing is cached.
        return MarkDoc.valueOf(this.doc);
    }

    <T> T getMetaAsObj(Class<T> type) throws JsonProcessingException {
        // Errors from parsing the YAML reach the caller as JsonProcessingException.
        return metaObjectMapper.readValue(meta, type);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        if (doc != null) {
            buf.append(doc);
        }

        // The block is written only when meta is non-empty, and it is framed so that the
        // constructor splits it back: doc "intro" with meta "a: 1" gives "intro\n---\na:
        // 1\n...\n".
        if (!StringUtils.isEmpty(meta)) {
            buf
                .append("\n")
                .append(META_START_SEP)
                .append("\n")
                .append(meta)
                .append("\n")
                .append(META_END_SEP)
                .append("\n");
        }

        return buf.toString();
    }

    <T> void setMetaAsObj(T metaObject) {
        if (metaObject == null) {
            // Clearing meta to "" makes toString leave out the metadata block.
            meta = "";
        } else {
            StringWriter w = new StringWriter();
            try {
                // If writing fails, meta gets whatever text was written before the failure.
                metaObjectMapper.writeValue(w, metaObject);
            } catch (IOException e) {
                // ignore
            }
            meta = w.toString();
        }
    }
}
