/*
 * Lets a RecyclerView row be dragged left or right to uncover one titled button instead of being
 * swiped away, and reports taps on that button through SwipeControllerActions. onChildDraw runs on
 * each drag frame and re-installs a touch listener on the whole list that keeps the latest offset.
 * When the finger lifts past buttonWidth, the state becomes LEFT_VISIBLE or RIGHT_VISIBLE, and a
 * chain of listeners then waits for the next press and release. The fields swipeBack,
 * buttonShowedState, buttonInstance and currentItemViewHolder are shared by these listeners, the
 * drag callbacks and the drawing code.
 */
package ng.com.epump.station.adapter;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import static androidx.recyclerview.widget.ItemTouchHelper.*;

public class SwipeController extends ItemTouchHelper.Callback {

    /**
     * Set when the finger lifts or the gesture is cancelled; while it is true,
     * convertToAbsoluteDirection reports no direction, so the released row is not dismissed.
     */
    private boolean swipeBack = false;
    /**
     * Which button is uncovered. GONE means the row moves freely; any other value holds the row
     * open and hands touches to the tap-handling listeners.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * Pixels the row must be dragged past before a button stays open. It is also the button's
     * reach from the row edge and the least offset the row is held at while open.
     */
    private static final float buttonWidth = 500;
    /**
     * Rectangle of the button last painted by drawButtons, or null when none is; the release
     * listener hit-tests against it.
     */
    private RectF buttonInstance = null;
    /**
     * Last row passed to onChildDraw; onDraw paints buttons for this row, and the release listener
     * clears it.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    private SwipeControllerActions buttonsActions = null;
    private String mLeftTitle;
    private String mRightTitle;

    /**
     * An empty title turns that side off, so a drag past buttonWidth on that side leaves the state
     * GONE. Titles must not be null, since they are compared with equals.
     */
    public SwipeController(SwipeControllerActions buttonsActions, String leftTitle, String rightTitle) {
        this.buttonsActions = buttonsActions;
        this.mRightTitle = rightTitle;
        this.mLeftTitle = leftTitle;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No drag flags, so rows cannot be reordered; swipes are allowed in both directions.
        return makeMovementFlags(0, LEFT | RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Does nothing; actions come only from a tap on the revealed button.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // On release this reports no direction, so the row is not swiped away. swipeBack stays
        // true only while a button is shown, so later checks keep returning 0 until the release
        // listener clears it.
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ACTION_STATE_SWIPE) {
            if (buttonShowedState != ButtonsState.GONE) {
                // While a button is open the row is held at least buttonWidth out. For example, a
                // settling dX of 120 becomes 500 on the left side, and -80 becomes -500 on the
                // right.
                if (buttonShowedState == ButtonsState.LEFT_VISIBLE) dX = Math.max(dX, buttonWidth);
                if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) dX = Math.min(dX, -buttonWidth);
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            else {
                // No button yet, so the release check is armed with this frame's offset; the row
                // itself is drawn by the GONE branch below.
                setTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        // Reached in every action state while no button is open, including idle and the swipe
        // frames above.
        if (buttonShowedState == ButtonsState.GONE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        // Stored for onDraw on every call, whatever the state.
        currentItemViewHolder = viewHolder;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // Replaces any earlier listener, so only the offset from the most recent drag frame is
        // kept.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // The drag distance picks the side. A dX of -620 with a non-empty right title
                    // opens the right button, while a dX of -300 leaves the state GONE and the row
                    // returns.
                    if (dX < -buttonWidth && !mRightTitle.equals(""))
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    else if (dX > buttonWidth && !mLeftTitle.equals(""))
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;

                    if (buttonShowedState != ButtonsState.GONE) {
                        // Only once a button opens: the next press arms the release handler. Rows
                        // also stop taking clicks, so a tap on the open row is not also a row
                        // click.
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setItemsClickable(recyclerView, false);
                    }
                }
                // Returning false lets the list and ItemTouchHelper still receive the event.
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchDownListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A press arms the release listener, so a tap on the open row needs both its down
                // and its up.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTouchUpListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchUpListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Redraws the row at offset 0 to close it before the state is reset.
                    SwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    // Swaps in a listener that ignores every event, ending the chain until the
                    // next drag installs a new one.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // Any release closes the button, but the action fires only when the release
                    // lands inside the painted rectangle. buttonShowedState is read here, before
                    // it is reset below.
                    if (buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
                        }
                        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    }
                    buttonShowedState = ButtonsState.GONE;
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
        // Only attached rows are changed; rows bound later keep their own clickable setting.
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    /**
     * Paints at most one button, for the open side, and records its rectangle. A side with an
     * empty title draws nothing and leaves buttonInstance null.
     */
    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        // Cleared first, so a rectangle from an earlier state cannot be hit once the row has
        // closed.
        buttonInstance = null;
        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
            if (!mLeftTitle.equals("")) {
                // Spans from left+20 to left+500, inset 20 at the top and 30 at the bottom.
                RectF leftButton = new RectF(itemView.getLeft() + 20, itemView.getTop() + 20,
                        itemView.getLeft() + buttonWidth, itemView.getBottom() - 30);
                p.setColor(Color.BLUE);
                c.drawRoundRect(leftButton, 20, 20, p);
                drawText(mLeftTitle, c, leftButton, p);
                buttonInstance = leftButton;
            }
        }
        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            if (!mRightTitle.equals("")) {
                // Mirrors the left button on the right edge; with the item's right edge at 1080,
                // it spans from 580 to 1050.
                RectF rightButton = new RectF(itemView.getRight() - buttonWidth, itemView.getTop() + 20,
                        itemView.getRight() - 30, itemView.getBottom() - 30);
                p.setColor(Color.RED);
                c.drawRoundRect(rightButton, 20, 20, p);
                drawText(mRightTitle, c, rightButton, p);
                buttonInstance = rightButton;
            }
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p) {
        float textSize = 50;
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(textSize);

        float textWidth = p.measureText(text);
        // Centres the text horizontally and puts the baseline half the text size below the centre;
        // for example, a centreY of 100 gives a baseline of 125.
        c.drawText(text, button.centerX()-(textWidth/2), button.centerY()+(textSize/2), p);
    }

    /**
     * Public and not a callback override, so buttons are painted only when something calls this,
     * and only on the canvas it is given.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder);
        }
    }

}
