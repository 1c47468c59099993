// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (constraintlayout library):
// lays its children out as a FrameLayout and keeps the constraint fields callers set. The one
// exception is a horizontal chain: children linked by leftToRight/rightToLeft share the row's
// width, after their margins, by their horizontal weights (1 where none is set).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        List<View> chain = chain();
        if (chain.isEmpty()) return;
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float weights = 0;
        for (View child : chain) {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            width -= params.leftMargin + params.rightMargin;
            weights += weight(params);
        }
        for (View child : chain) {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Every chain child gets a weighted share of the width whatever its layout_width,
            // whereas the library applies horizontal weights only to children whose width is
            // match-constraint (0dp); horizontalChainStyle is never read here.
            int childWidth = Math.max(0, (int) (width * weight(params) / weights));
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                            + params.topMargin + params.bottomMargin, params.height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        for (View child : chain()) {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            x += params.leftMargin;
            child.layout(x, child.getTop(), x + child.getMeasuredWidth(), child.getTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + params.rightMargin;
        }
    }

    private static float weight(LayoutParams params) {
        return params.horizontalWeight > 0 ? params.horizontalWeight : 1;
    }

    /** The chain from its head (linked on its right only) to its tail; empty when there is none. */
    private List<View> chain() {
        List<View> chain = new ArrayList<>();
        for (int i = 0; i < getChildCount() && chain.isEmpty(); i++) {
            View head = getChildAt(i);
            if (head.getVisibility() == GONE || linked(head, false) != null) continue;
            for (View next = linked(head, true); next != null && !chain.contains(next); next = linked(next, true)) {
                if (chain.isEmpty()) chain.add(head);
                chain.add(next);
            }
        }
        return chain;
    }

    /**
     * The visible sibling that child's right (or left) side is linked to, from either side of the
     * link; null when none is.
     */
    private View linked(View child, boolean right) {
        LayoutParams own = (LayoutParams) child.getLayoutParams();
        int target = right ? own.rightToLeft : own.leftToRight;
        for (int i = 0; i < getChildCount(); i++) {
            View other = getChildAt(i);
            LayoutParams params = (LayoutParams) other.getLayoutParams();
            int back = right ? params.leftToRight : params.rightToLeft;
            if (other != child && other.getVisibility() != GONE
                    && ((target != LayoutParams.UNSET && other.getId() == target)
                    || (back != LayoutParams.UNSET && back == child.getId()))) {
                return other;
            }
        }
        return null;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int UNSET = -1;
        public static final int CHAIN_SPREAD = 0;

        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public float horizontalWeight = UNSET;
        public int horizontalChainStyle = CHAIN_SPREAD;

        /**
         * Only the FrameLayout attributes come from XML in this stub; the layout_constraint
         * attributes, which the library's LayoutParams parses, stay UNSET unless code sets the
         * fields.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }
}
