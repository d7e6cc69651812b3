/*
 * Computes button coordinates: even vertical spacing between a top Y and a bottom Y, and packing
 * against a right or left X with a fixed gap. distributeVerticalEven applies its result to real
 * ImageViews once they are laid out. The other methods return coordinates indexed by button for
 * the caller to apply.
 */
package app.selnonia.selnonia002.btntools;

import android.app.Activity;
import android.widget.ImageView;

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
    public void distributeVerticalEven(final ImageView[] aButtons, float aStaticX, float topY, float bottomY) {
        for (int num = 0; num < aButtons.length; num ++) {
            final int btnNumber = num;
            // Positions are applied through each view's message queue, not immediately. The
            // heights are read there too, once the buttons are laid out: before, they read 0.
            aButtons[num].post(new Runnable() {
                @Override
                public void run() {
                    float totalButtonHeight = 0;
                    float heightAbove = 0;
                    for (int i = 0; i < aButtons.length; i++) {
                        totalButtonHeight += aButtons[i].getHeight();
                        if (i < btnNumber) heightAbove += aButtons[i].getHeight();
                    }

                    // The free span is split into n+1 equal gaps, one above each button and one
                    // below the last. For example, topY 0, bottomY 400 and three 80 px buttons
                    // give a gap of (400-240)/4 = 40 and Y values of 40, 160 and 280. If the
                    // buttons exceed the span, the gap goes negative and they overlap.
                    float spaceHeight = (bottomY - topY - totalButtonHeight) / (aButtons.length + 1);

                    aButtons[btnNumber].setX(aStaticX);
                    aButtons[btnNumber].setY((btnNumber + 1) * spaceHeight + heightAbove);
                }
            });
        }
    }

    /**
     * Equal-height form of the array overload below.
     */
    public float[] distributeVerticalEvenPos(int aButtonCount, float aButtonHeight, float topY, float bottomY) {
        float totalButtonHeight = aButtonCount * aButtonHeight;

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
        float heightAbove = 0;

        for (int i = 0; i < aButtonsHeight.length; i ++) {
            positions[i] = (i + 1) * spaceHeight + heightAbove;
            heightAbove += aButtonsHeight[i];
        }

        return positions;
    }

    public float[] distributeHorizontalRightTo(int aButtonCount, float aButtonWidth, float rightX, float spacing) {
        float[] positions = new float[aButtonCount];

        for (int i = 0; i < aButtonCount; i++) {
            // Button i stands (n-i) widths plus gaps left of rightX, which leaves one gap before
            // rightX. For example, three 50 px buttons with a 10 px gap and rightX 300 give 120,
            // 180 and 240, with the last button ending at 290.
            positions[i] = rightX - (aButtonCount - i) * aButtonWidth - (aButtonCount - i) * spacing;
        }

        return positions;
    }

    /**
     * Each position takes off the widths of that button and the ones after it. It matches
     * distributeHorizontalRightTo when all widths are equal.
     */
    public float[] distributeHorizontalRightToPos(float aButtonsWidths[], float rightX, float spacing) {
        float[] positions = new float[aButtonsWidths.length];
        float widthFrom = 0;

        for (int i = aButtonsWidths.length - 1; i >= 0; i --) {
            widthFrom += aButtonsWidths[i];
            // For example, widths 40 and 60 with a 10 px gap and rightX 200 put button 1 at 130
            // and button 0 at 80, each followed by a 10 px gap.
            positions[i] = rightX - widthFrom - (aButtonsWidths.length - i) * spacing;
        }

        return positions;
    }

    public float[] distributeHorizontalLeftToPos(float aButtonsWidths[], float leftX, float spacing) {
        float[] positions = new float[aButtonsWidths.length];
        float widthAfter = 0;

        for (int i = aButtonsWidths.length - 1; i >= 0; i --) {
            // Widths of later buttons push earlier ones right, so the last button sits nearest
            // leftX, one gap in. Widths 40 and 60 with a 10 px gap and leftX 0 put button 1 at 10
            // and button 0 at 80.
            positions[i] = leftX + widthAfter + (aButtonsWidths.length - i) * spacing;
            widthAfter += aButtonsWidths[i];
        }

        return positions;
    }
}
