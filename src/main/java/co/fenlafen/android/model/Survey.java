/*
 * Models a survey or poll written as plain text: a question line, optionally prefixed with a type
 * such as "MCQ:", then a line holding only "--", then one option per line. The constructor passes
 * the text to the base class and parses the document it yields into type, question and Option
 * entries. While parsing, each option's reward is resolved against the vouchers and badges in the
 * meta object. toString runs the other way: it rebuilds the text, writes it into the mark document
 * and gathers option rewards into a new meta object. Nested types tally answers per option code,
 * hold funding totals and match choice codes through SubsetSpec.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.MiscStringUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.database.Exclude;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@Getter
@Setter
public class Survey extends BaseMetaModel<Survey.MetaInfo> {
    /**
     * A line holding only "--" splits the question section from the option lines; toString writes
     * an empty line and then "--", which gives parse this separator back.
     */
    public static final String QUESTION_SEP = "\n--\n";
    /**
     * Characters accepted right after a one-character option code, as in "A.", "A:", "A>", "A-" or
     * "A ".
     */
    private static final String BULLET_SEPS = ".:>- ";
    /**
     * Written after the code by Option.toString, so code "B" with text "Yes" becomes "B: Yes".
     */
    public static final char BULLET_SEP = ':';
    public static final char FIRST_ANSWER_CODE = 'A';
    /**
     * Two characters long, so these codes cannot equal a code from getCodeByIndex or
     * Option.valueOf, which are one character each.
     */
    public static final String ANSWER_NONE = "ZN";
    public static final String ANSWER_UNKNOWN = "ZZ";
    public static final char STAR = (char) 0x2605;
    public static final int DEFAULT_CORRECT_ANSWER_WEIGHT = 100;
    public static final int DEFAULT_WRONG_ANSWER_WEIGHT = 0;

    /**
     * Must match the literal "reward:" inside LINE_PAT, since Option.toString writes with this
     * constant and parsing reads with the pattern.
     */
    private static final String REWARD_PREFIX = "reward:";
    /**
     * Group 1 is the option text, group 2 the optional weight digits, group 3 the optional comma
     * and group 5 the reward body inside the angle brackets. The parenthesized tail must end the
     * line: "Four (=100, reward:<v=x1>)" gives text "Four", weight "100" and reward "v=x1".
     */
    public static final Pattern LINE_PAT = Pattern.compile("(.*) \\(=([0-9]+)?(, ?)?(reward:<(.*)>)?\\)$" );

    /**
     * Type name taken from the question prefix, or null when there is none; getTypeAsEnum maps
     * null to POLL.
     */
    private String type;
    private String question;
    /**
     * Null until the first add call; keeps the order of the option lines.
     */
    private List<Option> options;


    public Survey() {
        this(null);
    }

    /**
     * parse reads structuredDescription from the base class, so it can only run after super has
     * taken the description.
     */
    public Survey(String desc) {
        super(MetaInfo.class, desc);
        parse(structuredDescription.getDoc());
    }

    /**
     * Maps a zero-based index to a letter code: 0 gives "A" and 2 gives "C".
     */
    public static String getCodeByIndex(int idx) {
        return Character.toString((char) (FIRST_ANSWER_CODE + idx));
    }

    private void parse(String str) {
        // Without the separator, the whole trimmed text is the question and no options are read.
        int delim = str.indexOf(QUESTION_SEP);
        String firstSection;

        if (delim < 0)
            firstSection = StringUtils.trimToEmpty(str);
        else {
            firstSection = StringUtils.trimToEmpty(str.substring(0, delim));
            String options = str.substring(delim + QUESTION_SEP.length()).trim();

            try (LineNumberReader rdr = new LineNumberReader(new StringReader(options))) {
                String bullet;
                do { 
                    // Each non-blank line becomes one Option and blank lines are skipped; the loop
                    // ends when readLine returns null at the end of the string.
                    bullet = rdr.readLine();

                    if (bullet != null) {
                        bullet = StringUtils.stripToNull(bullet);

                        if (bullet != null) {
                            Option op = Option.valueOf(bullet);

                            // Resolve the option's vouchers and badges against the definitions held in the meta object
                            if (getMeta() != null) {
                                MetaInfo.applyReward(getMeta(), op.getReward());
                            }

                            add(op);
                        }
                    }
                } while (bullet != null);
            } catch (IOException ignored) {
            }
        }

        // The prefix is matched case-sensitively against each type's name plus ':', so "MCQ: ..."
        // sets type "MCQ" while "mcq: ..." stays part of the question.
        if (StringUtils.isNotEmpty(firstSection)) {
            SurveyType found = null;

            for (SurveyType type : SurveyType.values()) {
                if (firstSection.startsWith(type.getName() + ":")) {
                    this.type = type.getName();
                    found = type;
                    break;
                }
            }

            if (found != null) {
                // Drops everything up to the first ':' and trims, so "MCQ:  Pick one" leaves "Pick
                // one".
                firstSection = firstSection.substring(firstSection.indexOf(':') +1).trim();
            }
        }

        // Stored even when empty, so a text with no question section yields "".
        this.question = firstSection;
    }

    /**
     * Null or empty input gives null rather than an empty survey.
     */
    public static Survey valueOf(String s) {
        return !StringUtils.isEmpty(s) ? new Survey(s) : null;
    }

    public void add(Option op) {
        if (options == null)
            options = new ArrayList<>();

        options.add(op);
    }

    @Exclude
    public int getExpectedNrOfResponses() {
        // A checklist expects one response per option, so three options give 3; every other type,
        // including a missing type (POLL), expects 1.
        switch (getTypeAsEnum()) {
        case CHECKLIST:
            return (options != null ? options.size() : 0);

        default:
            return 1;
        }
    }

    @Exclude
    public Integer getMaxWeight() {
        Integer max = null;

        if (options != null && !options.isEmpty()) {
            for (Option opt : options) {
                // max takes the first option's weight, which may itself be null; after that, only
                // non-null larger weights replace it. Weights [null, 50, 100] give 100, [100,
                // null] give 100, and all-null or no options give null.
                if (max == null || (opt.weight != null && opt.weight > max)) {
                    max = opt.weight;
                }
            }
        }

        return max;
    }

    public Option getOption(String key) {
        if (options == null)
            return null;

        for (Option option : options) {
            // Codes compare case-sensitively, and a null key matches an option whose code is null,
            // since StringUtils.equals treats two nulls as equal. When codes repeat, the first
            // match wins.
            if (StringUtils.equals(key, option.getCode()))
                return option;
        }

        return null;
    }

    @Exclude
    public SurveyType getTypeAsEnum() {
        return SurveyType.asEnum(this.type);
    }

    public boolean isScoring() {
        // Unlike the prefix check in parse, this ignores case, so a type "score" set through the
        // setter still counts as scoring.
        return SurveyType.SCORE.getName().equalsIgnoreCase(this.type);
    }

    @Exclude
    public boolean isValid() {
        // A survey needs at least two options, and a single invalid option fails the whole survey.
        if (options == null || options.isEmpty() || options.size() < 2)
            return false;

        for (Option option : options) {
            if (!option.isValid())
                return false;
        }

        return true;
    }

    @Exclude
    @NotNull
    public String toString() {
        List<String> content = new ArrayList<>();

        if (this.question != null) {
            // The prefix is written only for non-default types, so POLL or a null type gives the
            // bare question; a value asEnum does not know, such as "x", still gets its prefix.
            content.add((this.type != null && !SurveyType.asEnum(this.type).isDefault() ? this.type + ": " : "") + this.question);
        }

        // The empty line and "--", joined with "\n", form the "\n--\n" separator that parse looks
        // for, e.g. "Q\n\n--\nA: Yes".
        content.add("");
        content.add("--");

        MetaInfo metaInfo = new MetaInfo();

        // A survey with no options adds no option lines here. The vouchers and
        // badges gathered here replace the meta object only when at least one is found.
        if (this.options != null)
        for (Option opt : this.options) {
            content.add(opt.toString());

            if (opt.getReward() != null) {
                if (opt.getReward().hasVouchers())
                    metaInfo.addVouchers(opt.getReward().getVouchers());

                if (opt.getReward().hasBadges())
                    metaInfo.addBadges(opt.getReward().getEffectiveBadges());
            }
        }

        String value = MiscStringUtils.join(content, "\n");
        // Calling toString changes this object's state: the rebuilt text goes into the mark
        // document before the base class renders it.
        this.getMarkDoc().setDescription(value);

        if (!metaInfo.isEmpty())
            setMeta(metaInfo);

        return super.toString();
    }

    /**
     * One answer line: a code, its text, an optional weight and an optional reward.
     */
    @Getter
    @EqualsAndHashCode
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Option {
        private String code;
        private String text;

        private Reward reward;

        // Integer wrapper, so we can distinguish between 'no value' [null] and '0' [new Integer(0)]
        private Integer weight;

        /**
         * Turns one line into an Option and never returns null; blank input gives an Option with
         * no code and no text.
         */
        public static Option valueOf(String s) {
            String line = StringUtils.trimToNull(s);
            Option op = new Option();
            String text = line;

            if (!StringUtils.isEmpty(line)) {
                if (line.length() == 1) {
                    // A lone character is just the option code
                    op.setCode(line);
                    text = null;
                }
                else {
                    // Otherwise, we're expecting a letter designation followed by a separator (e.g., ':') and the possibly 
                    // question wording
                    //
                    if (BULLET_SEPS.indexOf(line.charAt(1)) >= 0) {
                        // Only the first character becomes the code and the separator is dropped.
                        // For "B) Yes", ')' is not in BULLET_SEPS, so the whole line stays as text
                        // with no code.
                        op.setCode(line.substring(0, 1));
                        // substring(2) skips the code and its separator, so "A-  No" gives text
                        // "No".
                        text = line.substring(2).trim();
                    }
                }
            }

            if (text != null) {
                // A line with no code still goes through the pattern, so "Maybe (=5)" gets weight
                // 5 but no code.
                Matcher m = LINE_PAT.matcher(text);

                // Survey/poll option may be followed by parametric specification, like so:
                //
                // this option is correct! (=100, reward:<v=abcdefg>)
                //
                // Weight is always first (comma divided), then reward
                //
                if (m.matches()) {
                    op.setText(m.group(1));

                    String weight = m.group(2);

                    if (StringUtils.isNotEmpty(weight))
                        op.setWeight(Integer.valueOf(weight));

                    String reward = m.group(5);

                    if (StringUtils.isNotEmpty(reward))
                        op.setReward(Reward.valueOf(reward));
                }
                else {
                    // With no parameter tail, the text is kept whole, including any parentheses.
                    op.setText(text);
                }
            }

            return op;
        }

        @Exclude
        public boolean isCorrectChoice(Integer existingAnswer) {
            // Compares by value through equals, so a null weight or a null existingAnswer never
            // counts as correct.
            return this.weight != null && this.weight.equals(existingAnswer);
        }

        @Exclude
        public boolean isValid() {
            // The code must start with a letter, so "1. Yes", which valueOf parses as code "1",
            // fails here.
            return !StringUtils.isEmpty(code) && code.length() > 0 && Character.isLetter(code.charAt(0)) && !StringUtils.isEmpty(text);
        }

        @Exclude
        @NotNull
        public String toString() {
            StringBuilder sb = new StringBuilder();
            String code = getCode(), text = getText();

            // Code and text give "B: Yes", a code alone gives "B", and text alone is written bare.
            if (code != null) {
                sb.append(code);

                if (text != null) {
                    sb.append(BULLET_SEP);
                    sb.append(" ");
                    sb.append(getText());
                }
            }
            else {
                sb.append(getText());
            }

            // An empty reward with no weight still writes " (=)", which parse reads back as a
            // match with neither weight nor reward.
            if (this.weight != null || this.reward != null) {
                // ... The weight or reward part
                //
                // (=100, reward:<v="Certificate for anyone who attended">)
                //
                // Note that reward instructions are enclosed and separated by weight with a comma.
                //
                sb.append(" ");
                sb.append("(=");

                if (this.weight != null)
                    sb.append(this.weight);

                if (this.reward != null && !this.reward.isEmpty()) {
                    if (this.weight != null)
                        sb.append(", ");

                    sb.append(REWARD_PREFIX);
                    sb.append("<");
                    sb.append(this.reward.toString());
                    sb.append(">");
                }

                sb.append(")");
            }

            return sb.toString();
        }

        /**
         * Property names as string constants, one per field.
         */
        public static final class Fields {
            public static final String code = "code";
            public static final String text = "text";
            public static final String reward = "reward";
            public static final String weight = "weight";
        }
    }

    /**
     * Vouchers and badges keyed by id; ignoreUnknown lets JSON with extra properties still load.
     */
    @JsonIgnoreProperties( ignoreUnknown = true )
    @EqualsAndHashCode
    @Getter
    @NoArgsConstructor
    @Setter
    @ToString
    public static class MetaInfo {
        private Map<String, Voucher> vouchers;
        private Map<String, Badges.Badge> badges;

        // Fills an option's reward with the voucher and badge definitions held in the survey/poll MetaInfo
        static void applyReward(MetaInfo metaInfo, Reward opReward) {
            metaInfo.populate(opReward);
        }

        private void populate(Reward opReward) {
            if (opReward == null)
                return;

            // Each definition found in the meta is passed to the reward's add method; ids the meta
            // does not define are left in the reward as they were.
            if (opReward.hasVouchers()) {
                for (Voucher v : opReward.getVouchers().values()) {
                    Voucher add = getVoucher(v.getId());

                    if (add != null)
                        opReward.addVoucher(add);
                }
            }


            if (opReward.hasBadges()) {
                for (Badges.Badge b : opReward.getEffectiveBadges().values()) {
                    Badges.Badge add = getBadge(b.getId());

                    if (add != null)
                        opReward.addBadge(add);
                }
            }
        }

        public void addBadge(Badges.Badge b) {
            if (b == null)
                return;

            if (this.badges == null)
                this.badges = new HashMap<>();

            // A later badge with the same id replaces the earlier one.
            this.badges.put(b.getId(), b);
        }

        public void addBadges(Map<String, Badges.Badge> badges) {
            // Null or empty input leaves the field as it was, even if it is null; putAll replaces
            // entries that share an id.
            if (badges != null && !badges.isEmpty()) {
                if (this.badges == null)
                    this.badges = new HashMap<>();

                this.badges.putAll(badges);
            }
        }

        public void addVoucher(Voucher v) {
            if (v == null)
                return;

            if (this.vouchers == null)
                this.vouchers = new HashMap<>();

            // A later voucher with the same id replaces the earlier one.
            this.vouchers.put(v.getId(), v);
        }

        public void addVouchers(Map<String, Voucher> vouchers) {
            if (vouchers != null && !vouchers.isEmpty()) {
                if (this.vouchers == null)
                    this.vouchers = new HashMap<>();

                this.vouchers.putAll(vouchers);
            }
        }

        public Badges.Badge getBadge(String id) {
            return this.badges != null ? this.badges.get(id) : null;
        }

        public Voucher getVoucher(String id) {
            return this.vouchers != null ? this.vouchers.get(id) : null;
        }

        /**
         * JsonIgnore keeps this computed flag from being written as a property. toString relies on
         * it to leave the current meta in place when no rewards were gathered.
         */
        @JsonIgnore
        public boolean isEmpty() {
            return (this.vouchers == null || this.vouchers.isEmpty()) && (this.badges == null || this.badges.isEmpty());
        }
    }

    /**
     * A choice filter: a code string, or "*" for any, optionally negated by a leading "~".
     */
    @Getter
    public static class SubsetSpec {
        public static final String ANY = "*", COMPLEMENT = "~";

        private String choice;
        private boolean complement;

        /**
         * True when every listed choice occurs as a case-sensitive substring of this.choice, so
         * spec "AC" matches ["A","C"] but not ["A","B"]; an empty list matches.
         */
        private boolean isMatchingAll(List<String> choices) {
            for (String choice : choices) {
                if (!this.choice.contains(choice))
                    return false;
            }

            return true;
        }

        /**
         * Null or empty input gives null. A lone "~" becomes a negated wildcard (isNone), and any
         * '*', as in "A*", collapses the spec to "*".
         */
        public static SubsetSpec valueOf(String value) {
            if (StringUtils.isEmpty(value))
                return null;

            SubsetSpec spec = new SubsetSpec();

            if (value.startsWith(COMPLEMENT)) {
                spec.complement = true;
                value = value.substring(COMPLEMENT.length());
            }

            if (StringUtils.isEmpty(value))
                value = "*";

            // Any wildcard in the spec makes it match everything
            if (value.contains("*"))
                value = "*";

            spec.choice = value;
            return spec;
        }

        protected boolean complement(boolean value) {
            // Exclusive-or with the flag: a negated spec turns true into false and false into
            // true.
            return this.complement != value;
        }

        public boolean isAny() {
            return !this.complement && isWildcard();
        }

        public boolean isMatching(String choice) {
            // A single choice compares ignoring case, unlike the list form; a wildcard matches
            // everything, or nothing when negated.
            return complement(this.isWildcard() ? true : choice.equalsIgnoreCase(this.choice));
        }

        public boolean isNone() {
            return this.complement && isWildcard();
        }

        public boolean isMatching(List<String> choices) {
            // A wildcard needs at least one choice, so an empty list fails "*" and passes "~*".
            return complement(this.isWildcard() ? !choices.isEmpty() : isMatchingAll(choices));
        }

        public boolean isSpecificOption() {
            // Looks only at the first character; valueOf never leaves the choice empty, because
            // empty becomes "*".
            return Character.isLetter(this.choice.charAt(0));
        }

        public boolean isWildcard() {
            return this.choice.equals(SubsetSpec.ANY);
        }

        @NotNull
        public String toString() {
            // Writes the form valueOf reads, so "~B" round-trips.
            return (this.complement ? COMPLEMENT + choice : choice);
        }
    }

    /**
     * Tally of answers keyed by option code, with one SurveyAnswer per code.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @ToString
    @EqualsAndHashCode
    public static class SurveyResult {
        private Map<String, SurveyAnswer> answers;
        private FundingResult fundingResult;

        public void addAnswer(Option op, Integer maxWeight) {
            // Replaces this code's entry with one whose count is one higher, storing the option's
            // weight as both weight and answerPoints and maxWeight as maxPoints. Two votes for B
            // at weight 100 leave count 2.
            this.addAnswer(new Survey.SurveyAnswer(op.getCode(), getAnswerCount(op.getCode()) +1, op.getWeight(), op.getWeight(), maxWeight));
        }

        public void addAnswer(SurveyAnswer answer) {
            if (this.answers == null)
                this.answers = new HashMap<>();

            // Putting by code replaces any earlier answer for that code instead of adding to it.
            this.answers.put(answer.getCode(), answer);
        }

        public int getAnswerCount(String code) {
            SurveyAnswer answer = getSurveyAnswer(code);
            return answer != null ? answer.getCount() : 0;
        }

        @Exclude
        public double getAverageScore() {
            int score = 0, answerCount = 0;

            if (this.answers != null) {
                for (SurveyAnswer answer : this.answers.values()) {
                    // Only answers with a weight count toward both sums. For A count 2 weight 100,
                    // B count 1 weight 0 and C count 5 with no weight, the result is 200 / 3,
                    // about 66.7; with no weighted answers it is 0.
                    if (answer.weight != null) {
                        score += answer.getScore();
                        answerCount += answer.getCount();
                    }
                }
            }

            double value = (answerCount != 0 ? ((double)score / answerCount) : 0);
            return value;
        }

        @Exclude
        public SurveyAnswer getLeadingSurveyAnswer() {
            SurveyAnswer leading = null;
            int maxAnswers = -1;

            if (this.answers != null) {
                for (SurveyAnswer answer : this.answers.values()) {
                    // Starting at -1 lets an answer with count 0 still lead, and no answers give
                    // null. On a tie the first one met wins, and HashMap iteration order is
                    // unspecified.
                    if (maxAnswers < answer.getCount()) {
                        maxAnswers = answer.getCount();
                        leading = answer;
                    }
                }
            }

            return leading;
        }

        @Exclude
        public SurveyAnswer getSurveyAnswer(@NonNull String code) {
            return this.answers != null ? this.answers.get(code) : null;
        }

        @Exclude
        public int getTotalCount() {
            int totalResponses = 0;
            if (this.answers != null) {
                for (SurveyAnswer sa : this.answers.values()) {
                    totalResponses += sa.getCount();
                }
            }

            return totalResponses;
        }

        @Exclude
        public Integer getTotalWeight() {
            int weight = 0;
            boolean found = false;

            if (this.answers != null) {
                for (SurveyAnswer sa : this.answers.values()) {
                    // Note that weight may be null, so we don't pile it on
                    if (sa.getWeight() != null) {
                        // Adds each answer's weight once, not times its count, so weights 100,
                        // null and 0 give 100; null is returned instead of 0 when no answer has a
                        // weight.
                        weight += sa.getWeight();
                        found = true;
                    }
                }
            }

            return (found ? weight : null);
        }

        @Exclude
        public boolean hasCorrectAnswer(Integer maxWeight) {
            if (this.answers == null || this.answers.isEmpty())
                return false;

            // True as soon as one stored answer has answerPoints equal to its maxPoints.
            for (SurveyAnswer answer : this.answers.values()) {
                if (answer.isCorrectAnswer())
                    return true;
            }

            return false;
        }

        public static final class Fields {
            public static final String answers = "answers";
            public static final String fundingResult = "fundingResult";
        }
    }

    /**
     * Three Reward totals with Lombok accessors and no logic of their own.
     */
    @Getter
    @EqualsAndHashCode
    @NoArgsConstructor
    @Setter
    @ToString
    public static class FundingResult {
        private Reward totalPledges;

        private Reward totalFunded;

        private Reward totalNfs;

        public static final class Fields {
            public static final String totalPledges = "totalPledges";
            public static final String totalFunded = "totalFunded";
            public static final String totalNfs = "totalNfs";
        }
    }

    /**
     * Count and points for one option code: weight applies per response, while answerPoints and
     * maxPoints drive the correct, partial and wrong checks.
     */
    @Getter
    @EqualsAndHashCode
    @AllArgsConstructor
    @NoArgsConstructor
    @Setter
    @ToString
    public static class SurveyAnswer {
        private String code;
        private int count;

        private Integer weight;

        private Integer answerPoints, maxPoints;

        public double getWeightedAverage(int totalResponses) {
            // Divides this answer's score by all responses: count 3 at weight 50 over 6 responses
            // gives 25.0, and zero responses give 0.
            if (totalResponses == 0)
                return 0;
            else
                return (double) getScore() / (double) totalResponses;
        }

        public int getPercentage(int total) {
            if (total == 0)
                return 0;
            else
                return (int) Math.round(100.0 * (double) count / (double) total);
        }

        @Exclude
        public int getScore() {
            // A missing weight counts each response as 1, so the score is just the count.
            return count * (weight != null ? weight : 1);
        }

        @Exclude
        public boolean isCorrectAnswer() {
            // Needs maxPoints set; equals compares the Integer values by value.
            return this.maxPoints != null && maxPoints.equals(this.answerPoints);
        }

        @Exclude
        public boolean isPartialAnswer() {
            // Any value below the max counts, including 0: with maxPoints 100, both 40 and 0 pass,
            // and 0 also satisfies isWrongAnswer.
            return this.maxPoints != null && this.answerPoints != null && this.answerPoints < this.maxPoints;
        }

        @Exclude
        public boolean isWrongAnswer() {
            // A missing or non-positive answerPoints is wrong, provided maxPoints is set.
            return this.maxPoints != null && (this.answerPoints == null || this.answerPoints <= 0);
        }

        public static final class Fields {
            public static final String code = "code";
            public static final String count = "count";
            public static final String weight = "weight";
            public static final String answerPoints = "answerPoints";
            public static final String maxPoints = "maxPoints";
        }
    }

    public enum SurveyType {
        /**
         * Each name equals its constant's name except UNKNOWN's, "x", which parse and toString use
         * as its prefix.
         */
        POLL("POLL"), MCQ("MCQ"), SCORE("SCORE"), CHECKLIST( "CHECKLIST"), FUNDING("FUNDING"), UNKNOWN("x");

        private final String name;

        SurveyType(String name) {
            this.name = name;
        }

        public static SurveyType asEnum(String cand) {
            // Null or empty maps to POLL, the default.
            if (StringUtils.isEmpty(cand))
                return POLL;

            try {
                // Looks up the constant name after upper-casing with Locale.US, so "mcq" gives MCQ
                // whatever the device locale; anything else, including "x", gives UNKNOWN.
                return SurveyType.valueOf(cand.toUpperCase(Locale.US));
            }
            catch (IllegalArgumentException ex) {
                return UNKNOWN;
            }
        }

        public String getName() {
            return name;
        }

        public boolean isDefault() {
            // Only POLL is the default, and toString omits the type prefix for it.
            return this == POLL;
        }
    }
}
