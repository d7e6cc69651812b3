package app.selnonia.selnonia002.btntools;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Computes X/Y positions for rows and columns of buttons.
 */
public class ButtonPosition {
    public static int fBtnMoveOriginTL = 1;
    public static int fBtnMoveOriginTR = 2;
    public static int fBtnMoveOriginC = 3;
    public static int fBtnMoveOriginBR = 4;
    public static int fBtnMoveOriginBL = 5;
    public static int fBtnMoveOriginTM = 6;
    public static int fBtnMoveOriginLM = 7;
    public static int fBtnMoveOriginRM = 8;
    public static int fBtnMoveOriginBM = 9;

    private Activity fParentActivity;

    public ButtonPosition(Activity activity) {
        fParentActivity = activity;
    }
    /**
     * n buttons get n+1 equal gaps. The Y values start from 0, not topY; topY only shortens the
     * span.
     */
    public void distributeVerticalEven(final ImageView[] aButtons, float aStaticX, float topY, float bottomY) {
        float totalButtonHeight = 0;

        for (int i = 0; i < aButtons.length; i++) {
            // Heights read here are 0 for buttons not yet laid out.
            totalButtonHeight += aButtons[i].getHeight();
        }

        // Goes negative when the buttons are taller than the span, so they overlap.
        float spaceHeight = (bottomY - topY - totalButtonHeight) / (aButtons.length + 1);

        for (int num = 0; num < aButtons.length; num ++) {
            final int btnNumber = num;
            // Positions are applied through each view's message queue, not immediately.
            aButtons[num].post(new Runnable() {
                @Override
                public void run() {
                    aButtons[btnNumber].setX(aStaticX);
                    aButtons[btnNumber].setY((btnNumber + 1) * spaceHeight + btnNumber * aButtons[btnNumber].getHeight());
                }
            });
        }
    }

    /**
     * Example: 3 buttons 100 tall, 0 to 700, give gaps of 100 and Y = 100, 300, 500.
     */
    public float[] distributeVerticalEvenPos(int aButtonCount, float aButtonHeight, float topY, float bottomY) {
        float totalButtonHeight = 0;
        totalButtonHeight = aButtonCount * aButtonHeight;

        float spaceHeight = (bottomY - topY - totalButtonHeight) / (aButtonCount + 1);
        float positions[] = new float[aButtonCount];

        for (int i = 0; i < aButtonCount; i ++) {
            positions[i] = (i + 1) * spaceHeight + i * aButtonHeight;
        }

        return positions;
    }

    public float[] distributeVerticalEvenPos(float aButtonsHeight[], float topY, float bottomY) {
        float totalButtonHeight = 0;

        for (int i = 0; i < aButtonsHeight.length; i++) {
            totalButtonHeight +=  aButtonsHeight[i];
        }

        float spaceHeight = (bottomY - topY - totalButtonHeight) / (aButtonsHeight.length + 1);
        float positions[] = new float[aButtonsHeight.length];

        for (int i = 0; i < aButtonsHeight.length; i ++) {
            positions[i] = (i + 1) * spaceHeight + i * aButtonsHeight[i];
        }

        return positions;
    }

    /**
     * Last button ends at rightX - spacing. Example: 3 × 50 wide, rightX 400, spacing 10 gives
     * 220, 280, 340.
     */
    public float[] distributeHorizontalRightTo(int anButtonCount, float aButtonWidth, float rightX, float spacing) {
        float[] positions = new float[anButtonCount];

        for (int i = 0; i < anButtonCount; i++) {
            positions[i] = rightX - (anButtonCount - i) * aButtonWidth - (anButtonCount - i) * spacing;
        }

        return positions;
    }

    /**
     * Each position uses only that button's own width. It matches distributeHorizontalRightTo when
     * all widths are equal.
     */
    public float[] distributeHorizontalRightToPos(float aButtonsWidths[], float rightX, float spacing) {
        float[] positions = new float[aButtonsWidths.length];

        for (int i = 0; i < aButtonsWidths.length; i ++) {
            positions[i] = rightX - (aButtonsWidths.length - i) * aButtonsWidths[i] - (aButtonsWidths.length - i) * spacing;
        }

        return positions;
    }

    /**
     * Index 0 lands furthest right. Example: 3 × 50 wide, leftX 0, spacing 10 gives 130, 70, 10.
     */
    public float[] distributeHorizontalLeftToPos(float aButtonsWidths[], float leftX, float spacing) {
        float[] positions = new float[aButtonsWidths.length];

        for (int i = 0; i < aButtonsWidths.length; i ++) {
            positions[i] = leftX + (aButtonsWidths.length - i - 1) * aButtonsWidths[i] + (aButtonsWidths.length - i) * spacing;
        }

        return positions;
    }
}
