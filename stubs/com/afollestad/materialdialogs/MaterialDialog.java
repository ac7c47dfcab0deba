/*
 * Small working replacement of material-dialogs' MaterialDialog and its 0.9 Builder API, built on
 * android.app.Dialog: title, content, an input field, a plain, single- or multi-choice item list, a
 * custom view and up to three buttons, with the callbacks the app sets. The published AAR is built
 * on the old support library, which can't be mixed with androidx here.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A dialog whose whole content comes from a {@link Builder}. Subclasses call
 * {@link #MaterialDialog(Builder)} and may read {@link #getCustomView()} right after it, since the
 * views are made in the constructor.
 */
public class MaterialDialog extends Dialog {

    private final Builder builder;
    @Nullable
    private final View customView;
    @Nullable
    private EditText inputEditText;
    @Nullable
    private TextView inputCounter;
    @Nullable
    private ListView listView;
    @Nullable
    private Button positiveButton;

    protected MaterialDialog(@NonNull Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Context context = builder.context;
        final int padding = dp(24);
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(8));

        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, dp(16));
            root.addView(titleView);
        }

        if (builder.content != null) {
            TextView contentView = new TextView(context);
            contentView.setText(builder.content);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (builder.contentColor != null) {
                contentView.setTextColor(builder.contentColor);
            }
            contentView.setPadding(0, 0, 0, dp(8));
            root.addView(contentView);
        }

        if (builder.inputCallback != null) {
            inputEditText = new EditText(context);
            inputEditText.setHint(builder.inputHint);
            inputEditText.setText(builder.inputPrefill);
            if (builder.inputType != -1) {
                inputEditText.setInputType(builder.inputType);
            }
            root.addView(inputEditText, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (builder.inputMaxLength > 0) {
                inputCounter = new TextView(context);
                inputCounter.setGravity(Gravity.END);
                root.addView(inputCounter, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        if (builder.items != null) {
            listView = createList(context);
            root.addView(listView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (builder.customViewRes != 0) {
            customView = LayoutInflater.from(context).inflate(builder.customViewRes, root, false);
        } else {
            customView = builder.customView;
        }
        if (customView != null) {
            if (builder.wrapCustomViewInScroll) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(customView);
                root.addView(scrollView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                root.addView(customView);
            }
        }

        if (builder.positiveText != null || builder.negativeText != null
                || builder.neutralText != null) {
            root.addView(createButtons(context), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(root);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }

        if (inputEditText != null) {
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkInput();
                }
            });
            checkInput();
        }
    }

    /**
     * The view given to {@link Builder#customView}, or inflated from its layout; null if none.
     */
    @Nullable
    public final View getCustomView() {
        return customView;
    }

    /**
     * The input field made by {@link Builder#input}; null if the dialog has none.
     */
    @Nullable
    public EditText getInputEditText() {
        return inputEditText;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                builder.context.getResources().getDisplayMetrics()));
    }

    private ListView createList(Context context) {
        final ListView list = new ListView(context);
        final int rowLayout;
        if (builder.singleChoiceCallback != null) {
            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            rowLayout = android.R.layout.simple_list_item_single_choice;
        } else if (builder.multiChoiceCallback != null) {
            list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            rowLayout = android.R.layout.simple_list_item_multiple_choice;
        } else {
            rowLayout = android.R.layout.simple_list_item_1;
        }
        list.setAdapter(new ArrayAdapter<>(context, rowLayout, builder.items));
        if (builder.singleChoiceCallback != null && builder.selectedIndex >= 0
                && builder.selectedIndex < builder.items.size()) {
            list.setItemChecked(builder.selectedIndex, true);
        }
        if (builder.multiChoiceCallback != null && builder.selectedIndices != null) {
            for (Integer index : builder.selectedIndices) {
                if (index != null && index >= 0 && index < builder.items.size()) {
                    list.setItemChecked(index, true);
                }
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> onItemClick(view, position));
        return list;
    }

    private LinearLayout createButtons(Context context) {
        final LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        buttons.setPadding(0, dp(16), 0, 0);
        if (builder.neutralText != null) {
            buttons.addView(createButton(context, builder.neutralText, DialogAction.NEUTRAL));
            // The neutral button sits at the start, the other two at the end.
            View space = new View(context);
            buttons.addView(space, new LinearLayout.LayoutParams(0, 0, 1));
        }
        if (builder.negativeText != null) {
            buttons.addView(createButton(context, builder.negativeText, DialogAction.NEGATIVE));
        }
        if (builder.positiveText != null) {
            positiveButton = createButton(context, builder.positiveText, DialogAction.POSITIVE);
            buttons.addView(positiveButton);
        }
        return buttons;
    }

    private Button createButton(Context context, CharSequence text, DialogAction action) {
        final Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setOnClickListener(v -> onButtonClick(action));
        return button;
    }

    /**
     * Runs the callback of the pressed button; the positive button also hands over the list
     * choice (unless it was already reported on every change) and the input text. Closes the
     * dialog afterwards unless auto-dismiss is off.
     */
    private void onButtonClick(DialogAction action) {
        switch (action) {
            case POSITIVE:
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(this, action);
                }
                if (builder.singleChoiceCallback != null) {
                    sendSingleChoice(null);
                }
                if (builder.multiChoiceCallback != null && !builder.alwaysCallMultiChoiceCallback) {
                    sendMultiChoice();
                }
                if (builder.inputCallback != null && inputEditText != null) {
                    builder.inputCallback.onInput(this, inputEditText.getText());
                }
                break;
            case NEGATIVE:
                if (builder.onNegative != null) {
                    builder.onNegative.onClick(this, action);
                }
                break;
            case NEUTRAL:
                if (builder.onNeutral != null) {
                    builder.onNeutral.onClick(this, action);
                }
                break;
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    /**
     * A plain list reports the tapped row and closes. A single-choice list without a positive
     * button does the same, unless its callback refuses the choice. A multi-choice list set to
     * always call back reports every change and keeps a change only if the callback accepts it.
     */
    private void onItemClick(View view, int position) {
        if (builder.listCallback != null) {
            builder.listCallback.onSelection(this, view, position, builder.items.get(position));
            if (builder.autoDismiss) {
                dismiss();
            }
        } else if (builder.singleChoiceCallback != null) {
            if (builder.positiveText == null) {
                if (sendSingleChoice(view) && builder.autoDismiss) {
                    dismiss();
                }
            }
        } else if (builder.multiChoiceCallback != null && builder.alwaysCallMultiChoiceCallback
                && listView != null) {
            if (!sendMultiChoice()) {
                listView.setItemChecked(position, !listView.isItemChecked(position));
            }
        }
    }

    private boolean sendSingleChoice(@Nullable View view) {
        final int position = listView != null ? listView.getCheckedItemPosition() : -1;
        if (position < 0) {
            return false;
        }
        return builder.singleChoiceCallback.onSelection(this, view, position,
                builder.items.get(position));
    }

    private boolean sendMultiChoice() {
        final List<Integer> indices = new ArrayList<>();
        final List<CharSequence> texts = new ArrayList<>();
        if (listView != null) {
            final SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < builder.items.size(); i++) {
                if (checked != null && checked.get(i)) {
                    indices.add(i);
                    texts.add(builder.items.get(i));
                }
            }
        }
        return builder.multiChoiceCallback.onSelection(this, indices.toArray(new Integer[0]),
                texts.toArray(new CharSequence[0]));
    }

    /**
     * The positive button is enabled only while the input length is allowed: not empty unless
     * empty input is allowed, and within the range set by {@link Builder#inputRangeRes}.
     */
    private void checkInput() {
        if (inputEditText == null) {
            return;
        }
        final int length = inputEditText.getText().length();
        boolean valid = builder.inputAllowEmpty || length > 0;
        if (builder.inputMaxLength > 0) {
            final boolean inRange = length >= builder.inputMinLength
                    && length <= builder.inputMaxLength;
            valid &= inRange;
            if (inputCounter != null) {
                inputCounter.setText(length + "/" + builder.inputMaxLength);
                if (inRange) {
                    inputCounter.setTextColor(inputEditText.getCurrentHintTextColor());
                } else {
                    inputCounter.setTextColor(builder.inputErrorColor);
                }
            }
        }
        if (positiveButton != null) {
            positiveButton.setEnabled(valid);
        }
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface InputCallback {
        void onInput(@NonNull MaterialDialog dialog, CharSequence input);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        /**
         * @return true to accept the choice (and close a dialog that has no positive button)
         */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackMultiChoice {
        /**
         * @return true to accept the current choice
         */
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    /**
     * Collects the dialog's options; {@link #build()} makes the dialog and {@link #show()} also
     * shows it.
     */
    public static class Builder {

        protected final Context context;
        private CharSequence title;
        private CharSequence content;
        @ColorInt
        private Integer contentColor;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private SingleButtonCallback onNeutral;
        private List<CharSequence> items;
        private ListCallback listCallback;
        private ListCallbackSingleChoice singleChoiceCallback;
        private int selectedIndex = -1;
        private ListCallbackMultiChoice multiChoiceCallback;
        private Integer[] selectedIndices;
        private boolean alwaysCallMultiChoiceCallback;
        private View customView;
        @LayoutRes
        private int customViewRes;
        private boolean wrapCustomViewInScroll;
        private InputCallback inputCallback;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private boolean inputAllowEmpty = true;
        private int inputType = -1;
        private int inputMinLength;
        private int inputMaxLength = -1;
        @ColorInt
        private int inputErrorColor;
        private boolean autoDismiss = true;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(@StringRes int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(@StringRes int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(@StringRes int contentRes, Object... formatArgs) {
            return content(context.getString(contentRes, formatArgs));
        }

        /**
         * The text is set even when a custom view exists, whereas material-dialogs throws
         * IllegalStateException when content is set while a custom view is in use.
         */
        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentColor(@ColorInt int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveText(@StringRes int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(@NonNull CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(@StringRes int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(@NonNull CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(@StringRes int neutralRes) {
            return neutralText(context.getText(neutralRes));
        }

        public Builder neutralText(@NonNull CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(@NonNull SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder items(@NonNull Collection<?> collection) {
            final List<CharSequence> list = new ArrayList<>();
            for (Object item : collection) {
                list.add(String.valueOf(item));
            }
            this.items = list;
            return this;
        }

        /**
         * The list replaces any earlier one even with a custom view present; material-dialogs
         * throws IllegalStateException in that case.
         */
        public Builder items(@NonNull CharSequence... items) {
            this.items = new ArrayList<>(Arrays.asList(items));
            return this;
        }

        public Builder itemsCallback(@NonNull ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        /**
         * @param selectedIndex the row checked at start, or -1 for none
         */
        public Builder itemsCallbackSingleChoice(int selectedIndex,
                                                 @NonNull ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        /**
         * @param selectedIndices the rows checked at start, or null for none
         */
        public Builder itemsCallbackMultiChoice(@Nullable Integer[] selectedIndices,
                                                @NonNull ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceCallback = callback;
            return this;
        }

        /**
         * Calls the multi-choice callback on every check change instead of on the positive button.
         */
        public Builder alwaysCallMultiChoiceCallback() {
            this.alwaysCallMultiChoiceCallback = true;
            return this;
        }

        /**
         * Neither customView overload checks what is already set, and the view is placed below any
         * content, list and input. material-dialogs instead throws IllegalStateException when a
         * custom view is added after content, items or an input.
         */
        public Builder customView(@LayoutRes int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.customView = null;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder customView(@NonNull View view, boolean wrapInScrollView) {
            this.customView = view;
            this.customViewRes = 0;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        /**
         * Adds an input field; the callback gets its text when the positive button is pressed.
         * Empty input is allowed.
         */
        public Builder input(@Nullable CharSequence hint, @Nullable CharSequence prefill,
                             @NonNull InputCallback callback) {
            return input(hint, prefill, true, callback);
        }

        public Builder input(@Nullable CharSequence hint, @Nullable CharSequence prefill,
                             boolean allowEmptyInput, @NonNull InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmptyInput;
            this.inputCallback = callback;
            return this;
        }

        /**
         * @param hintRes    the hint, or 0 for none
         * @param prefillRes the text put in the field at start, or 0 for none
         */
        public Builder input(@StringRes int hintRes, @StringRes int prefillRes,
                             @NonNull InputCallback callback) {
            return input(hintRes == 0 ? null : context.getText(hintRes),
                    prefillRes == 0 ? null : context.getText(prefillRes), callback);
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        /**
         * Limits the input length to minLength..maxLength characters, showing a counter in the
         * given colour while it is out of range.
         */
        public Builder inputRangeRes(int minLength, int maxLength, @ColorRes int errorColor) {
            this.inputMinLength = minLength;
            this.inputMaxLength = maxLength;
            this.inputErrorColor = ContextCompat.getColor(context, errorColor);
            return this;
        }

        /**
         * With false, the buttons and list rows leave the dialog open; the callbacks close it.
         */
        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder dismissListener(@NonNull DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * An input dialog with no positive button set gets "OK" as one, so it can be submitted.
         */
        public MaterialDialog build() {
            if (inputCallback != null && positiveText == null) {
                positiveText = context.getText(android.R.string.ok);
            }
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
