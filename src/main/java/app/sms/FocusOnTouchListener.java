package app.sms;

import android.view.MotionEvent;
import android.view.View;

/**
 * Requests focus for a touched view that does not already have it.
 */
final class FocusOnTouchListener
    implements View.OnTouchListener
{
    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent)
    {
        // On touch down or up, move the focus to the touched view if it does not have it yet
        switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            {
                if(!v.hasFocus())
                {
                    v.requestFocus();
                }
                break;
            }
            default:
                break;
        }
        
        // Do NOT consume the event, just piggy-back on it happening.
        return false;
    }
}
