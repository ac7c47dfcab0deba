package co.fenlafen.android.tutors;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Full-screen tutorial tip: dims the screen except for a cut-out around one view and shows a
 * message next to it, with an optional button. Taps are reported to the TutorialListener: on the
 * cut-out as onHighlightedAreaPressed, elsewhere (and back) as onDismissClicked.
 */
public class Tutors extends DialogFragment {

    private static final String TAG = "Tutors";
    private static final String ARG_SHOW_BUTTON = "showButton";
    private static final int DIM_COLOR = 0xB3000000;
    private static final int HOLE_PADDING_DP = 6;
    private static final int HOLE_RADIUS_DP = 8;
    private static final int MARGIN_DP = 16;

    @Nullable
    private TutorialListener mListener;
    /**
     * Anchor bounds in screen coordinates, taken when the tip is shown.
     */
    private final Rect mAnchorOnScreen = new Rect();
    @Nullable
    private String mText;

    static Tutors newInstance(boolean showButton) {
        Tutors tutors = new Tutors();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_BUTTON, showButton);
        tutors.setArguments(args);
        return tutors;
    }

    public void setListener(@Nullable TutorialListener listener) {
        mListener = listener;
    }

    /**
     * Highlights the anchor as it is placed on screen now, so it must be laid out already.
     */
    public void show(@NonNull FragmentManager fragmentManager, @NonNull View anchor, String text) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        mAnchorOnScreen.set(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        mText = text;
        show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        boolean showButton = getArguments() == null || getArguments().getBoolean(ARG_SHOW_BUTTON, true);
        return new TutorsView(requireContext(), mText, showButton);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A tip recreated by the system has lost its anchor and listener, so it is not shown again.
        if (mText == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onDismissClicked();
        }
    }

    private void onOutsidePressed() {
        if (mListener != null) {
            mListener.onDismissClicked();
        } else {
            dismissAllowingStateLoss();
        }
    }

    private static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The dimmed overlay with its cut-out; the message bubble is its only child and is placed
     * below the cut-out when it fits there, else above it.
     */
    private class TutorsView extends FrameLayout {
        private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mHole = new RectF();
        private final int[] mLocation = new int[2];
        private final int mHolePadding;
        private final float mHoleRadius;
        private final int mMargin;
        private final LinearLayout mBubble;

        TutorsView(Context context, @Nullable String text, boolean showButton) {
            super(context);
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mHolePadding = dpToPx(context, HOLE_PADDING_DP);
            mHoleRadius = dpToPx(context, HOLE_RADIUS_DP);
            mMargin = dpToPx(context, MARGIN_DP);

            mBubble = new LinearLayout(context);
            mBubble.setOrientation(LinearLayout.VERTICAL);
            // Taps on the message are not taps outside the highlighted view.
            mBubble.setClickable(true);

            TextView message = new TextView(context);
            message.setText(text);
            message.setTextColor(Color.WHITE);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mBubble.addView(message, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (showButton) {
                Button button = new Button(context);
                button.setText(android.R.string.ok);
                button.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onButtonClicked();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = mMargin / 2;
                mBubble.addView(button, params);
            }

            FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bubbleParams.leftMargin = mMargin;
            bubbleParams.rightMargin = mMargin;
            addView(mBubble, bubbleParams);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            getLocationOnScreen(mLocation);
            mHole.set(mAnchorOnScreen.left - mLocation[0] - mHolePadding,
                    mAnchorOnScreen.top - mLocation[1] - mHolePadding,
                    mAnchorOnScreen.right - mLocation[0] + mHolePadding,
                    mAnchorOnScreen.bottom - mLocation[1] + mHolePadding);

            int bubbleHeight = mBubble.getMeasuredHeight();
            int bubbleTop;
            if (getHeight() - mHole.bottom >= bubbleHeight + 2 * mMargin) {
                bubbleTop = (int) mHole.bottom + mMargin;
            } else {
                bubbleTop = Math.max(mMargin, (int) mHole.top - mMargin - bubbleHeight);
            }
            mBubble.layout(mBubble.getLeft(), bubbleTop, mBubble.getRight(), bubbleTop + bubbleHeight);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(DIM_COLOR);
            canvas.drawRoundRect(mHole, mHoleRadius, mHoleRadius, mClearPaint);
            canvas.restoreToCount(saved);
            super.dispatchDraw(canvas);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mHole.contains(event.getX(), event.getY())) {
                    if (mListener != null) {
                        mListener.onHighlightedAreaPressed(event.getX() < mHole.centerX());
                    }
                } else {
                    onOutsidePressed();
                }
            }
            return true;
        }
    }
}
