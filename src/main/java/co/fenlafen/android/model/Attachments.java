/*
 * Holds a set of attachments keyed by short generated ids and merges them with attachments
 * detected from URLs in plain text. Parsing helpers turn a URL into an Attachment by guessing its
 * MIME type, AttachmentType and DisplayStyle. add assigns ids, skips URL duplicates and gives
 * YouTube entries a cover image. getEffectiveAttachments rescans text only when its MD5 differs
 * from autoTextMd5, caches the result in autoAttachments and returns a merge where explicit
 * entries come first. Getters and setters without Exclude form the shape that Firebase Database
 * maps, while Exclude members are left out of that mapping.
 */
package co.fenlafen.android.model;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.MiscStringUtils;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Lombok builds equals, hashCode and toString from all three fields, including the autoTextMd5
 * cache, so a rescan that updates the cache changes how two instances compare.
 */
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class Attachments {
    /**
     * Detect URL inside text chunk
     */
    private static final Pattern ATTACHMENT_URL_REGEX = Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

    /**
     * Detect YouTube
     */
    private static final Pattern YOUTUBE_URL_REGEX = Pattern.compile("https?://(?:[\\w-]+\\.)?(?:youtu\\.be|youtube(?:-nocookie)?\\.com)\\S*?[^\\w-]([\\w-]{11}).*");

    /**
     * computeAutoAttachment cuts text on this pattern into whitespace-free chunks, so a URL is
     * found only where it starts a chunk.
     */
    private static final String SPLIT_BY_SPACES = "\\s+";

    /**
     * Explicit attachments keyed by their id, such as "a17"; stays null until add or a setter
     * fills it.
     */
    private Map<String, Attachment> attachments;

    /**
     * client should check for `autoTextMd5` before attempting to analyze `autoAttachments`
     */
    private String autoTextMd5;

    /**
     * Cached detected attachments for the text whose hash is in autoTextMd5; null when that text
     * held no URL.
     */
    private Map<String, Attachment> autoAttachments;

    /**
     * Wraps the given map without copying it, so the instance getAutoAttachments returns shares
     * the cached autoAttachments map.
     */
    private Attachments(Map<String, Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Prefix of an in-app reference URL; the rest is an attachment id such as "baseId-a5".
     */
    private static final String ATTACHMENT_SCHEME = "attachment:";

    /**
     * These strings are both what guessMimeTypeFromExt returns and the switch cases in
     * asEnumByMime, so changing one value changes both directions of the mapping.
     */
    public static final String MIME_JPG = "image/jpeg";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_MP4 = "video/mp4";
    public static final String MIME_M4V = "video/x-m4v";
    public static final String MIME_MP3 = "audio/mpeg";
    public static final String MIME_3GP = "video/3gpp";
    public static final String MIME_FLV = "video/x-flv";
    public static final String MIME_WMV = "video/x-ms-wmv";
    public static final String MIME_AVI = "video/x-msvideo";
    public static final String MIME_MOV = "video/quicktime";
    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_HTML = "text/html";
    public static final String MIME_OBJECT = "application/octet-stream";
    public static final String MIME_DOC = "application/msword";
    public static final String MIME_PPT = "application/vnd.ms-powerpoint";
    public static final String MIME_XLS = "application/vnd.ms-excel";
    public static final String MIME_MPG = "video/mpeg";

    /**
     * Blank input gives null, which callers skip. Visibility ALL lets the result pass the filter
     * in getAttachments, and guessAttributesBasedOnUrl fills MIME type, type and display style
     * from the URL alone.
     */
    private static Attachment buildAttachmentFromUrl(String url) {
        if (StringUtils.isBlank(url)) return null;

        Attachment attachment = new Attachment();
        attachment.setVisibility(Attachment.Visibility.ALL.name());
        attachment.setUrl(url);
        attachment.guessAttributesBasedOnUrl();
        return attachment;
    }

    @NonNull
    private static Set<Attachment> computeAutoAttachment(String autoText) {
        if (StringUtils.isEmpty(autoText)) return Collections.emptySet();

        HashSet<Attachment> attachments = new HashSet<>();
        String[] chunks = autoText.split(SPLIT_BY_SPACES);
        for (String chunk : chunks) {
            chunk = chunk.trim();
            if (StringUtils.isEmpty(chunk)) continue;

            Matcher m = ATTACHMENT_URL_REGEX.matcher(chunk);
            if (m.lookingAt()) {
                Attachment att = buildAttachmentFromUrl(m.group().trim());
                if (att != null) attachments.add(att);
            }
        }
        return attachments;
    }

    /**
     * Get ID from URL in format `attachment:baseId-A999`
     *
     * @param url "attachment:baseId-A999"
     * @return {"baseId", "A999"}
     */
    public static String[] getAttachmentIdFromUrl(String url) {
        // A reference such as "attachment:srv-1-a5" becomes {"srv-1", "a5"}; any other URL, or
        // null, gives null so getByUrl can fall back to plain URL matching.
        if (!isAttachmentUrl(url)) return null;

        return splitAttachmentId(url.substring(ATTACHMENT_SCHEME.length()));
    }

    @Exclude
    @NonNull
    private List<Attachment> getAttachments(Attachment.DisplayStyle displayStyle) {
        // Passes every type, and the three-argument overload then keeps visibility ALL only.
        return getAttachments(displayStyle, Attachment.AttachmentType.values());
    }

    private Attachments getAutoAttachments() {
        // Returns null rather than an empty wrapper so the static merge can test presence with a
        // null check.
        if (autoAttachments == null || autoAttachments.isEmpty()) return null;

        return new Attachments(autoAttachments);
    }

    /**
     * Merge {@code attachments} with {@code autoAttachments}
     */
    private static Attachments getEffectiveAttachments(Attachments attachments, Attachments autoAttachments) {
        // Empty wrappers count as absent. When both exist, a fresh instance receives
        // autoAttachments first and attachments second, and since add skips a URL already present,
        // the first-added entry wins a clash. With only one side present, that very instance is
        // returned, not a copy.
        if (attachments != null && attachments.isEmpty()) attachments = null;
        if (autoAttachments != null && autoAttachments.isEmpty()) autoAttachments = null;

        if (attachments != null) {
            if (autoAttachments == null) return attachments;

            Attachments result = new Attachments();
            result.addAll(autoAttachments);
            result.addAll(attachments);
            return result;
        }
        return autoAttachments;
    }

    public static String getYouTubeID(String url) {
        if (StringUtils.isEmpty(url)) return null;

        Matcher matcher = YOUTUBE_URL_REGEX.matcher(url);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    public static boolean isAttachmentUrl(String url) {
        return url != null && url.startsWith(ATTACHMENT_SCHEME);
    }

    /**
     * Separate main body and attachment `id`
     * <pre>
     * />> 1. "baseId-A999" ==> {"baseId", "A999"}
     * />> 2. "A999" => {null, "A999"}
     * </pre>
     *
     * @param attachmentId in format "baseId-xxxx" where "baseId" could have dashes in it
     * @return {"baseId", "A999"} or {null, "A999"}
     */
    public static String[] splitAttachmentId(String attachmentId) {
        String[] result = new String[2];
        if (StringUtils.isEmpty(attachmentId)) return result;

        // Splitting at the last hyphen lets the base hold hyphens: "my-base-a5" gives {"my-base",
        // "a5"}. Null or empty input gives {null, null}, and "a5-" gives {"a5", ""}.
        int hyphenIndex = attachmentId.lastIndexOf('-');
        if (hyphenIndex < 0) {
            result[1] = attachmentId;
        } else {
            result[0] = attachmentId.substring(0, hyphenIndex);
            result[1] = attachmentId.substring(hyphenIndex + 1);
        }

        return result;
    }

    /**
     * Add an attachment and set ID to attachment. If dup, ignore.
     *
     * @param attachment attachment
     * @return `null` if dup (by URL)
     */
    @Exclude
    public String add(Attachment attachment) {
        if (attachments == null) attachments = new HashMap<>();

        // The check goes through getByUrl, which also matches cover URLs and "attachment:"
        // references. Two attachments with a null URL count as duplicates, because
        // StringUtils.equals treats two nulls as equal.
        if (getByUrl(attachment.getUrl()) != null) return null;// dup

        // An existing id is kept. getNextAttachmentId returns null after 100 colliding draws, and
        // then nothing is stored.
        if (attachment.getId() == null) {
            attachment.setId(getNextAttachmentId());
        }
        String id = attachment.getId();
        if (id == null) return null;

        // automatically insert cover url for YouTube videos
        if (attachment.getTypeAsEnum() == Attachment.AttachmentType.YOUTUBE
                && !attachment.hasCover()) {
            attachment.addCover(attachment.getYouTubeCoverImage());
        }

        // put replaces any entry already stored under the same id. The Attachment object itself is
        // stored, so later changes to it show in this map.
        attachments.put(id, attachment);
        attachment.setId(id);
        return id;
    }

    @Exclude
    public void addAll(Attachments attachments) {
        if (attachments == null) return;

        // Goes through the map overload and then value by value into add, so each entry is
        // rechecked for URL duplicates and keeps its own id.
        addAll(attachments.attachments);
    }

    @Exclude
    public void addAll(Collection<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) return;

        for (Attachment item : attachments) {
            add(item);
        }
    }

    @Exclude
    public void addAll(Map<String, Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) return;

        addAll(attachments.values());
    }

    @Exclude
    public boolean existByUrl(String url) {
        return getByUrl(url) != null;
    }

    @Exclude
    public Collection<String> getAttachmentLocalIds() {
        if (attachments == null || attachments.isEmpty()) return Collections.emptyList();

        // Returns the map's live key set, not a copy, so removing a key from it removes that
        // attachment.
        return attachments.keySet();
    }

    @Exclude
    @NonNull
    public List<Attachment> getAttachments(Attachment.DisplayStyle displayStyle, Attachment.Visibility visibility, Attachment.AttachmentType... types) {
        if (attachments == null || attachments.isEmpty()) return Collections.emptyList();

        // Display style, visibility and type must all match exactly. With no types passed, the
        // list is empty and nothing matches, giving an empty result. Null map values are skipped.
        List<Attachment.AttachmentType> list = Arrays.asList(types);
        List<Attachment> result = new ArrayList<>();
        for (Attachment attachment : attachments.values()) {
            if (attachment == null) continue;

            if (attachment.getDisplayStyleAsEnum() == displayStyle
                    && attachment.getVisibilityAsEnum() == visibility
                    && list.contains(attachment.getTypeAsEnum())) {
                result.add(attachment);
            }
        }

        // Uses Attachment.compareTo, so entries sort by their order string, with null orders last.
        Collections.sort(result);
        return result;
    }

    /**
     * @param types types requested. If omit -> will search for all types
     * @return list of types, including none, is non-null
     */
    @Exclude
    @NonNull
    public List<Attachment> getAttachments(Attachment.DisplayStyle displayStyle, Attachment.AttachmentType... types) {
        // Only attachments whose visibility resolves to ALL are returned. A missing visibility
        // string counts as ALL, and an unknown one counts as NONE.
        return getAttachments(displayStyle, Attachment.Visibility.ALL, types);
    }

    public String getAutoTextMd5() {
        return autoTextMd5;
    }

    @Exclude
    public Attachment getByAttachmentId(String attachmentId) {
        if (attachments == null || attachments.isEmpty()) return null;

        // Only the part after the last hyphen is a map key, so "srv-1-a5" and "a5" find the same
        // entry.
        String[] parts = splitAttachmentId(attachmentId);
        return attachments.get(parts[1]);
    }

    @Exclude
    public Attachment getByUrl(String url) {
        if (attachments == null || attachments.isEmpty()) return null;

        // attachment ID
        String[] parts = getAttachmentIdFromUrl(url);
        // For "attachment:srv-1-a5", parts[1] is "a5", which getByAttachmentId splits again (no
        // hyphen) and looks up directly.
        if (parts != null) {
            // currently, don't check for server ID
            return getByAttachmentId(parts[1]);
        }

        // Otherwise a linear scan, where hasUrl matches either the main URL or any cover URL.
        for (Attachment attachment : attachments.values()) {
            if (attachment.hasUrl(url)) return attachment;
        }
        return null;
    }

    /**
     * Automatically caches internally based on MD5 of `text`.
     *
     * @param plainTextToDetect text to auto-detect
     * @return effective attachments for display - combined of explicit and auto attachments
     */
    public Attachments getEffectiveAttachments(String plainTextToDetect) {
        // Empty text returns this without a scan and leaves the cache untouched, so earlier
        // autoAttachments are not merged in.
        if (StringUtils.isEmpty(plainTextToDetect)) return this;

        String textMd5 = MiscStringUtils.getMD5EncryptedString(plainTextToDetect);
        // The hash comparison ignores case, and only a changed hash triggers a rescan, so repeated
        // calls with the same text reuse the cache. Passing the found set through a temporary
        // Attachments gives each entry an id, a YouTube cover and URL de-duplication before
        // caching. An empty set caches null.
        if (autoTextMd5 == null || !StringUtils.equalsIgnoreCase(autoTextMd5, textMd5)) {
            autoTextMd5 = textMd5;

            Set<Attachment> autoAttachments = computeAutoAttachment(plainTextToDetect);
            Map<String, Attachment> autoMap = null;
            if (!autoAttachments.isEmpty()) {
                Attachments computed = new Attachments();
                computed.addAll(autoAttachments);
                autoMap = computed.attachments;
            }
            setAutoAttachments(autoMap);
        }

        // Arguments go in as (auto, this), so the merge adds this instance's entries first and
        // drops any auto entry whose URL is already present. With no auto entries the call returns
        // this itself. With only auto entries the result shares the cached map.
        return getEffectiveAttachments(getAutoAttachments(), this);
    }

    @Exclude
    @NonNull
    public List<Attachment> getInlineAttachments() {
        // INLINE style, visibility ALL, any type, sorted by order.
        return getAttachments(Attachment.DisplayStyle.INLINE);
    }

    @Exclude
    public String getNextAttachmentId() {
        String id;
        Random random = new Random();
        for (int i = 0; i < 100; i++) {
            // nextInt(1000) yields 0 to 999, so ids run from "a2" to "a1001". A draw already used
            // as a key is retried, up to 100 draws. The ids contain no hyphen, which keeps
            // splitAttachmentId's last-hyphen split unambiguous.
            id = "a" + (random.nextInt(1000) + 2);
            if (attachments != null && attachments.containsKey(id)) continue;
            return id;
        }
        return null;
    }

    @Exclude
    public String getNextOrder() {
        if (attachments == null || attachments.isEmpty()) return "0001";

        // Padded to four characters from the map size plus one: with 12 entries "000"+"13" is
        // "00013", cut to "0013". The padding keeps compareTo's string order equal to numeric
        // order. The value counts entries and does not read existing order values.
        String valueStr = "000" + (attachments.size() + 1);
        return valueStr.substring(valueStr.length() - 4);
    }

    @Exclude
    @NonNull
    public List<Attachment> getSimpleAttachments() {
        // ATTACH style, visibility ALL, any type, sorted by order.
        return getAttachments(Attachment.DisplayStyle.ATTACH);
    }

    @Exclude
    public List<Attachment> getSortedAttachments() {
        // Returns null rather than an empty list when nothing is stored, and applies no display,
        // visibility or type filter.
        if (isEmpty()) return null;

        ArrayList<Attachment> atts = new ArrayList<>(attachments.values());
        Collections.sort(atts);
        return atts;
    }

    @Exclude
    public boolean isEmpty() {
        return attachments == null || attachments.isEmpty();
    }

    @Exclude
    public void remove(Attachment attachment) {
        if (attachments == null || attachment == null) return;

        // Removes by the attachment's id as key; a null id or an unstored attachment leaves the
        // map unchanged.
        attachments.remove(attachment.getId());
    }

    @Exclude
    public void removeByAttachmentId(String attachmentId) {
        if (attachments == null || attachments.isEmpty()) return;

        String[] parts = splitAttachmentId(attachmentId);
        // The base part is dropped, so "srv-1-a5" removes key "a5".
        attachments.remove(parts[1]);
    }


    /* ================================================================================ *
     * =============================   BRIDGE TO POJO   =============================== *
     * ================================================================================ */

    public Map<String, Attachment> getAttachments() {
        // Returns the backing map itself, or null when nothing was ever added.
        return attachments;
    }

    public void setAttachments(Map<String, Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setAutoAttachments(Map<String, Attachment> autoAttachments) {
        // Setting this without changing autoTextMd5 means getEffectiveAttachments keeps it for as
        // long as the stored hash matches the text it is given.
        this.autoAttachments = autoAttachments;
    }

    public void setAutoTextMd5(String autoTextMd5) {
        this.autoTextMd5 = autoTextMd5;
    }

    @SuppressWarnings({"unused", "CanBeFinal", "WeakerAccess"})
    @NoArgsConstructor
    @ToString
    @EqualsAndHashCode
    public static class Attachment implements Comparable<Attachment>, HasId {
        private String id; // auto-generated `id`
        private String url; // for user attachment
        private String localUri; // locally captured object's URI (if available)
        private String title; // for sharing
        private String actionUrl; // for sharing
        private String mimeType; // for sharing URL
        private List<Cover> coverList;// URLs with many sizes for use on different platforms
        private String displayStyle; // DisplayStyle
        private String visibility; // attachment visibility (who can see?)
        private String type;// AttachmentType - webSite etc.
        private String meaning;// Meaning.Resume etc
        private String note;// note about this attachment
        private String order; // positional order; IF no order THEN it goes to the end
        private String storageType; // StorageType: gs etc
        private Integer size;// (optional) size

        public boolean hasCover() {
            return coverList != null && !coverList.isEmpty();
        }

        public void addCover(String url) {
            // An empty URL adds nothing; otherwise a Cover with only its URL set is appended,
            // creating the list on first use.
            if (StringUtils.isEmpty(url)) return;

            Cover cover = new Cover();
            cover.url = url;
            addCover(cover);
        }

        public void addCover(Cover cover) {
            if (coverList == null) {
                coverList = new ArrayList<>();
            }
            coverList.add(cover);
        }

        public String getAttachmentId(@NonNull String serverId) {
            // Inverse of splitAttachmentId: serverId "srv-1" with id "a5" gives "srv-1-a5", which
            // splits back at the last hyphen into the same two parts.
            return serverId + "-" + id;
        }

        /**
         * @param w wanted width, 0 if any
         * @param h wanted height, 0 if any
         * @return the closest cover to the specified dimension.
         * When no cover, an image or GIF returns a cover of this.url
         */
        public Cover getCover(int w, int h) {
            if (coverList == null || coverList.isEmpty()) {
                // With no covers, only IMAGE and GIF fall back to a cover built from the
                // attachment's own URL, without width or height. Other types return null.
                switch (getTypeAsEnum()) {
                    default:
                        return null;
                    case IMAGE:
                    case GIF: {
                        Cover cover = new Cover();
                        cover.setUrl(url);
                        return cover;
                    }
                }
            }

            if (coverList.size() == 1) return coverList.get(0);

            // Sorting a copy leaves coverList in its stored order.
            List<Cover> cloned = new ArrayList<>(coverList);
            Collections.sort(cloned, new Comparator<Cover>() {
                // Sums absolute differences over each dimension that is both wanted (nonzero) and
                // known (non-null, nonzero); an unknown dimension adds 0. For w=300, h=0 with
                // covers 320x180 and 640x360, the scores are 20 and 340, so 320x180 comes first. A
                // cover with no size scores 0 and ranks first.
                private int score(Integer w_, Integer h_) {
                    int index = 0;
                    if (w != 0 && w_ != null && w_ != 0) {
                        index += Math.abs(w - w_);
                    }
                    if (h != 0 && h_ != null && h_ != 0) {
                        index += Math.abs(h - h_);
                    }
                    return index;
                }

                @Override
                public int compare(Cover o1, Cover o2) {
                    // With no wanted size, every pair compares equal, and since Collections.sort
                    // is stable the first cover in the list is returned.
                    if (w == 0 && h == 0) return 0;
                    return score(o1.w, o1.h) - score(o2.w, o2.h);
                }
            });
            return cloned.get(0);
        }

        public List<Cover> getCoverList() {
            return coverList;
        }

        public void setCoverList(List<Cover> coverList) {
            this.coverList = coverList;
        }

        public String getDisplayStyle() {
            return displayStyle;
        }

        public void setDisplayStyle(String displayStyle) {
            this.displayStyle = displayStyle;
        }

        @Exclude
        public DisplayStyle getDisplayStyleAsEnum() {
            return DisplayStyle.asEnum(displayStyle);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void setId(String id) {
            this.id = id;
        }

        public String getLocalUri() {
            return localUri;
        }

        public void setLocalUri(String localUri) {
            this.localUri = localUri;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Exclude
        public AttachmentType getTypeAsEnum() {
            // A stored type wins, and an unknown string gives OTHER. Without one, a recognized
            // MIME type decides. Next, a YouTube URL gives YOUTUBE. Last, the type is guessed from
            // the URL's path, and a null URL ends in OTHER.
            if (type != null) {
                return AttachmentType.asEnum(type);
            }
            AttachmentType attachmentType = AttachmentType.asEnumByMime(mimeType);
            return attachmentType != AttachmentType.OTHER ? attachmentType
                    : (url != null && getYouTubeVideoId() != null) ? AttachmentType.YOUTUBE
                    : AttachmentType.asEnumByUrl(url);
        }

        public String getMeaning() {
            return meaning;
        }

        public void setMeaning(String meaning) {
            this.meaning = meaning;
        }

        @Exclude
        public Meaning getMeaningAsEnum() {
            return Meaning.asEnum(meaning);
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public Integer getSize() {
            return size;
        }

        public void setSize(Integer size) {
            this.size = size;
        }

        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
        }

        @Exclude
        public StorageType getStorageTypeAsEnum() {
            return StorageType.asEnum(storageType);
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVisibility() {
            return visibility;
        }

        public void setVisibility(String visibility) {
            this.visibility = visibility;
        }

        @Exclude
        public Visibility getVisibilityAsEnum() {
            return Visibility.asEnum(visibility);
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public void guessAttributesBasedOnUrl() {
            if (url == null) return;

            if (mimeType == null) {
                mimeType = AttachmentType.guessMimeTypeFromUrl(url);
            }
            if (type == null) {
                AttachmentType attachmentType = Attachment.AttachmentType.asEnumByMime(mimeType);
                type = (getYouTubeVideoId() != null ? Attachment.AttachmentType.YOUTUBE
                        : ObjectUtils.firstNonNull(attachmentType, Attachment.AttachmentType.OTHER)).name();
            }

            // Attach style if not inline
            Attachment.DisplayStyle displayStyle_;
            // WEBSITE and OTHER display as ATTACH, and all remaining types as INLINE.
            switch (Attachment.AttachmentType.asEnum(type)) {
                default:
                    displayStyle_ = Attachment.DisplayStyle.INLINE;
                    break;
                case WEBSITE:
                case OTHER:
                    displayStyle_ = Attachment.DisplayStyle.ATTACH;
                    break;
            }
            displayStyle = displayStyle_.name();
        }

        @Exclude
        public String getYouTubeCoverImage() {
            String videoId = getYouTubeVideoId();
            // A URL without a YouTube video id gives null; otherwise the thumbnail URL is built
            // from the 11-character id.
            if (StringUtils.isEmpty(videoId)) return null;

            return String.format("http://img.youtube.com/vi/%s/0.jpg", videoId);
        }

        @Exclude
        public String getYouTubeVideoId() {
            return getYouTubeID(url);
        }

        @Override
        public int compareTo(@NonNull Attachment o) {
            // Order strings compare lexicographically, so zero-padding as from getNextOrder keeps
            // "0002" ahead of "0010". A null order sorts after any set order, and two null orders
            // compare equal.
            if (order == null && o.order == null) return 0;
            if (order == null) return Integer.MAX_VALUE;
            if (o.order == null) return Integer.MIN_VALUE;
            return order.compareTo(o.order);
        }

        @Exclude
        public boolean hasUrl(String url) {
            // Matches the main URL or any cover URL exactly; a null argument matches a null URL.
            if (StringUtils.equals(this.url, url)) return true;

            if (coverList != null) {
                for (Cover cover : coverList) {
                    if (StringUtils.equals(cover.url, url)) return true;
                }
            }
            return false;
        }

        @SuppressWarnings({"unused", "CanBeFinal", "WeakerAccess"})
        @NoArgsConstructor
        @ToString
        @EqualsAndHashCode
        public static class Cover {

            private String url;// cover image URL

            private String storageType; // StorageType: gs etc.
            private Integer w;//(optional) width
            private Integer h;//(optional) height
            private Integer size;//(optional) size

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getStorageType() {
                return storageType;
            }

            public void setStorageType(String storageType) {
                this.storageType = storageType;
            }

            @Exclude
            public StorageType getStorageTypeAsEnum() {
                return StorageType.asEnum(storageType);
            }

            public Integer getW() {
                return w;
            }

            public void setW(Integer w) {
                this.w = w;
            }

            public Integer getH() {
                return h;
            }

            public void setH(Integer h) {
                this.h = h;
            }

            public Integer getSize() {
                return size;
            }

            public void setSize(Integer size) {
                this.size = size;
            }

            // Property-name constants for Cover, equal to its Java field names.
            public static final class Fields {
                public static final String url = "url";
                public static final String storageType = "storageType";
                public static final String w = "w";
                public static final String h = "h";
                public static final String size = "size";
            }
        }

        // Property-name constants for Attachment, equal to its Java field names.
        public static final class Fields {
            public static final String id = "id";
            public static final String url = "url";
            public static final String localUri = "localUri";
            public static final String title = "title";
            public static final String actionUrl = "actionUrl";
            public static final String mimeType = "mimeType";
            public static final String coverList = "coverList";
            public static final String displayStyle = "displayStyle";
            public static final String visibility = "visibility";

            public static final String type = "type";// AttachmentType - webSite etc.

            public static final String meaning = "meaning";// Meaning.Resume etc
            public static final String note = "note";
            public static final String order = "order";
            public static final String storageType = "storageType";
            public static final String size = "size";
        }

        public enum AttachmentType {
            IMAGE(MIME_JPG),
            GIF(MIME_GIF),
            VIDEO(MIME_MP4),
            AUDIO(MIME_MP3),
            PDF(MIME_PDF),
            YOUTUBE(null),
            WEBSITE(null),
            FILE(null),
            OTHER(MIME_OBJECT);

            /**
             * Null for YOUTUBE, WEBSITE and FILE, which have no single MIME type.
             */
            private final String defaultMimeType;

            AttachmentType(String defaultMimeType) {
                this.defaultMimeType = defaultMimeType;
            }

            public static AttachmentType[] allExcept(AttachmentType... excepts) {
                // Null or empty excepts returns every value. Otherwise the listed types are
                // removed, so allExcept(OTHER) leaves the remaining eight.
                if (excepts == null || excepts.length == 0) return values();

                List<AttachmentType> es = new ArrayList<>(Arrays.asList(values()));
                es.removeAll(Arrays.asList(excepts));
                return es.toArray(new AttachmentType[0]);
            }

            public static AttachmentType asEnum(String value) {
                // Upper-casing with Locale.US makes the lookup case-insensitive, so "website"
                // gives WEBSITE; empty or unknown names give OTHER.
                if (StringUtils.isEmpty(value)) return OTHER;

                try {
                    return valueOf(value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return OTHER;
                }
            }

            public static AttachmentType asEnumByMime(String mimeType) {
                if (StringUtils.isEmpty(mimeType)) return OTHER;

                // Exact, case-sensitive match, so a value carrying parameters such as "image/jpeg;
                // charset=x" falls to OTHER. HLS, DASH and Smooth Streaming manifest types count
                // as VIDEO, and PNG and JPEG both give IMAGE.
                switch (mimeType) {
                    default:
                        return OTHER;

                    case MIME_AVI:
                    case MIME_WMV:
                    case MIME_FLV:
                    case MIME_MOV:
                    case MIME_MP4:
                    case MIME_M4V:
                    case MIME_3GP:
                    case MIME_MPG:
                    case "video/ismv":
                    case "application/dash+xml":
                    case "application/x-mpegurl":
                    case "application/vnd.apple.mpegurl":
                    case "audio/x-mpegurl":
                    case "audio/mpegurl":
                    case "application/vnd.ms-sstr+xml":
                        return VIDEO;

                    case MIME_PNG:
                    case MIME_JPG:
                        return IMAGE;

                    case MIME_PDF:
                        return PDF;

                    case MIME_GIF:
                        return GIF;

                    case MIME_HTML:
                        return WEBSITE;

                    case MIME_MP3:
                        return AUDIO;

                    case MIME_DOC:
                    case MIME_PPT:
                    case MIME_XLS:
                        return FILE;
                }
            }

            public static AttachmentType asEnumByUrl(String url) {
                // Android specific
                return asEnumByMime(guessMimeTypeFromUrl(url));
            }

            /**
             * @param ext file extension, with or without a leading dot
             * @return attachmentML mime type
             */
            @Exclude
            public static String guessMimeTypeFromExt(String ext) {
                if (StringUtils.isEmpty(ext)) return null;

                // Trims, lower-cases and strips one leading dot, so " .JPG" gives image/jpeg;
                // unknown extensions give null.
                ext = StringUtils.lowerCase(StringUtils.trim(ext));
                ext = StringUtils.removeStart(ext, ".");

                switch (ext) {
                    case "jpg":
                    case "jpeg":
                        return MIME_JPG;

                    case "png":
                        return MIME_PNG;

                    case "gif":
                        return MIME_GIF;

                    case "mp4":
                        return MIME_MP4;
                    case "m4v":
                        return MIME_M4V;
                    case "mp3":
                        return MIME_MP3;

                    case "3gp":
                        return MIME_3GP;

                    case "flv":
                        return MIME_FLV;
                    case "wmv":
                        return MIME_WMV;
                    case "avi":
                        return MIME_AVI;
                    case "mov":
                        return MIME_MOV;
                    case "mpeg":
                    case "mpg":
                        return MIME_MPG;

                    case "pdf":
                        return MIME_PDF;

                    case "htm":
                    case "html":
                        return MIME_HTML;

                    case "doc":
                        return MIME_DOC;
                    case "ppt":
                        return MIME_PPT;
                    case "xls":
                        return MIME_XLS;
                }
                return null;
            }

            /**
             * @param url to guess YouTube and other video streams
             * @return attachmentML mime type
             */
            @Exclude
            public static String guessMimeTypeFromUrl(String url) {
                Uri uri = null;
                try {
                    if (!StringUtils.isEmpty(url)) uri = Uri.parse(url);
                } catch (Exception e) {
                    // ignore
                }
                if (uri != null) {
                    String path = uri.getPath();
                    if (path != null && path.endsWith("/")) {
                        // a directory-like path is treated as a web page
                        return MIME_HTML;
                    }

                    Matcher matcher = YOUTUBE_URL_REGEX.matcher(url);
                    if (matcher.matches()) {
                        return MIME_MP4;
                    }

                    String ext = FilenameUtils.getExtension(path);
                    return guessMimeTypeFromExt(ext);
                }
                return null;
            }

            public String getDefaultMimeType() {
                return defaultMimeType;
            }
        }

        public enum DisplayStyle {
            INLINE, ATTACH;

            public static DisplayStyle asEnum(String value) {
                // Empty or unknown values fall back to ATTACH.
                if (StringUtils.isEmpty(value)) return ATTACH;

                try {
                    return valueOf(value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return ATTACH;
                }
            }
        }

        public enum Visibility {
            NONE, CREATOR, PARTICIPANTS, ALL;

            public static Visibility asEnum(String value) {
                // Empty means ALL, but an unknown string means NONE, so a misspelled value keeps
                // the attachment out of getAttachments, which asks for ALL.
                if (StringUtils.isEmpty(value)) return ALL;

                try {
                    return valueOf(value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return NONE;
                }
            }
        }

        public enum Meaning {
            RESUME, PRODUCT, PROMOTION, OTHER;

            public static Meaning asEnum(String value) {
                // Empty or unknown values give OTHER.
                if (StringUtils.isEmpty(value)) return OTHER;
                try {
                    return valueOf(value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return OTHER;
                }
            }
        }

        public enum StorageType {
            NONE, GS, S3, UNKNOWN;

            public static StorageType asEnum(String value) {
                // Empty gives NONE and an unknown value gives UNKNOWN, so the two cases stay
                // distinguishable.
                if (StringUtils.isEmpty(value)) return NONE;

                try {
                    return valueOf(value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }

        public enum AttachmentStatus {
            ACTIVE, DELETED;

            public static AttachmentStatus asEnum(String value) {
                // Empty or unknown values count as ACTIVE.
                if (StringUtils.isEmpty(value)) return ACTIVE;

                try {
                    return valueOf(value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return ACTIVE;
                }
            }
        }
    }

    /**
     * Property-name constants for the three stored fields of Attachments, equal to their Java
     * field names.
     */
    public static final class Fields {
        public static final String attachments = "attachments";
        public static final String autoAttachments = "autoAttachments";
        public static final String autoTextMd5 = "autoTextMd5";
    }
}
