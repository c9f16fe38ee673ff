package rentarel.gymbuddy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

/**
 * CardView that takes a gesture away from its child views as soon as a press starts.
 */
public class TouchInterceptCardView extends CardView {

    public TouchInterceptCardView(Context context) {
        super(context);
    }

    public TouchInterceptCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /*
     * Intercepts the gesture on press so that the card itself, not its child views,
     * handles the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN sends the rest of the gesture to this card's onTouchEvent.
        // All other actions return false.
        return ev.getAction() == MotionEvent.ACTION_DOWN;
    }

}
