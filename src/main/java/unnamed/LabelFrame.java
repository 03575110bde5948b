/*
 * Paints a framed label that cannot take focus, built from corner, triangle and edge images. The
 * triangle notch sits on the left side when rightAligned is true and on the right side otherwise.
 * The constructor loads a normal and a selected version of each piece, sizing the edge pieces from
 * the given width and height minus the corner and triangle sizes. paintContent places the pieces
 * around the bounds and takes the selected set when focused is true. clear drops every image
 * reference, after which only the outline branch of paintContent can run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 标签框控件
 * 
 */
public final class LabelFrame extends Widget {
    /** 此标签是否靠右侧 */
    private boolean rightAligned;

    /** 圆角图标 + 三角图标 */
    private Image roundLtNormal = null;
    private Image roundLtSelected = null;
    private Image roundRtNormal = null;
    private Image roundRtSelected = null;
    private Image roundLbNormal = null;
    private Image roundLbSelected = null;
    private Image roundRbNormal = null;
    private Image roundRbSelected = null;
    private Image triangleLNormal = null;
    private Image triangleLSelected = null;
    private Image triangleRNormal = null;
    private Image triangleRSelected = null;
    /** 长钮图标 */
    private Image spotTopNormal = null;
    private Image spotTopSelected = null;
    private Image spotMidNormal = null;
    private Image spotLowNormal = null;
    private Image spotMidSelected = null;
    private Image spotLowSelected = null;
    private Image spotBottomNormal = null;
    private Image spotBottomSelected = null;

    public LabelFrame(final int id, final BaseScreen container,
            final int x, final int y, final int width, final int height,
            final boolean rightAligned) {
        super(-1, container);

        this.rightAligned = rightAligned;
        bounds.setX(x);
        bounds.setY(8);
        bounds.setWidth(width);
        bounds.setHeight(height);

        // 圆角图标
        roundLtNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_RoundLT_Nor.png", 0, 0, true);
        roundLtSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_RoundLT_Sel.png", 0, 0, true);
        roundRtNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_RoundRT_Nor.png", 0, 0, true);
        roundRtSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_RoundRT_Sel.png", 0, 0, true);
        roundLbNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_RoundLB_Nor.png", 0, 0, true);
        roundLbSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_RoundLB_Sel.png", 0, 0, true);
        roundRbNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_RoundRB_Nor.png", 0, 0, true);
        roundRbSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_RoundRB_Sel.png", 0, 0, true);
        // 三角图标
        triangleLNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_TriangleL_Nor.png", 0, 0, true);
        triangleLSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_TriangleL_Sel.png", 0, 0, true);
        triangleRNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_TriangleR_Nor.png", 0, 0, true);
        triangleRSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_TriangleR_Sel.png", 0, 0, true);

        // Only the normal left-top corner and the normal left triangle are measured. paintContent
        // offsets by these same sizes, so the other corners and all selected images must match
        // them.
        final int roundWidth = roundLtNormal.getWidth();
        final int roundHeight = roundLtNormal.getHeight();
        final int triangleWidth = triangleLNormal.getWidth();
        final int triangleHeight = triangleLNormal.getHeight();

        // For example, width 100 with 6-pixel corners and a 5-pixel triangle gives 83 for the
        // horizontal edge pieces, which fill the gap between the two corners of the body.
        int spotWidth = width - (roundWidth << 1) - triangleWidth;
        // The notched side is split into a fixed 4-pixel piece above the triangle and the rest
        // below it. With height 40, 6-pixel corners and a 10-pixel triangle: 40 - 12 - 10 = 18,
        // less 4 gives 14. Then 4 + 10 + 14 = 28, which matches the 40 - 12 requested further down
        // for the plain side.
        int spotHeight = height - (roundHeight << 1) - triangleHeight;
        // 长钮图标(上)
        spotTopNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_Spot_Nor.png", spotWidth, 1, true);
        spotTopSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_Spot_Sel.png", spotWidth, 1, true);
        // 长钮图标(中上)
        spotMidNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_Spot_Nor.png", 1, 4, true);
        spotMidSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_Spot_Sel.png", 1, 4, true);
        // 长钮图标(中下)
        spotHeight = spotHeight - 4;
        spotLowNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_Spot_Nor.png", 1, spotHeight, true);
        spotLowSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_Spot_Sel.png", 1, spotHeight, true);
        // 长钮图标(整边)
        spotHeight = height - (roundHeight << 1);
        // The plain side spans the whole height between the top and bottom corners.
        spotBottomNormal = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_Spot_Nor.png", 1, spotHeight, true);
        spotBottomSelected = ImageLoader.loadImage(
                "/LabelCtrl/LabelCtrl_Spot_Sel.png", 1, spotHeight, true);
    }

    /**
     * Only the references are dropped, so the images can be reclaimed. paintContent reads these
     * fields whenever Config.enableRetry is true and would fail on them after this.
     */
    protected final void clear() {
        roundLtNormal = null;
        roundLtSelected = null;
        roundRtNormal = null;
        roundRtSelected = null;
        roundLbNormal = null;
        roundLbSelected = null;
        roundRbNormal = null;
        roundRbSelected = null;
        triangleLNormal = null;
        triangleLSelected = null;
        triangleRNormal = null;
        triangleRSelected = null;
        spotTopNormal = null;
        spotTopSelected = null;
        spotMidNormal = null;
        spotLowNormal = null;
        spotMidSelected = null;
        spotLowSelected = null;
        spotBottomNormal = null;
        spotBottomSelected = null;
    }

    /**
     * This label never takes focus through this check.
     */
    protected final boolean canFocus() {
        return false;
    }

    protected final void paintContent(final Graphics g,
            final int x, final int y, final int clipX, final int clipY,
            final int clipWidth, final int clipHeight, final boolean focused) {
        // When Config.enableRetry is false, no images are used: four lines trace the outline of
        // bounds from (x, y) to (x+width-1, y+height-1).
        if (!Config.enableRetry) {
            g.drawLine(x, y, x, y + bounds.getHeight() - 1);
            g.drawLine(x, y + bounds.getHeight() - 1, x + bounds.getWidth() - 1, y + bounds.getHeight()
                    - 1);
            g.drawLine(x, y, x + bounds.getWidth() - 1, y);
            g.drawLine(x + bounds.getWidth() - 1, y, x + bounds.getWidth() - 1, y
                    + bounds.getHeight() - 1);
            return;
        }
        // actualBottom is y+height because a BOTTOM anchor puts the image's bottom edge at that
        // coordinate. For example, y 10 and height 40 place bottom images on rows up to 49.
        // actualRight, x+width-1, is the RIGHT anchor for the right-hand pieces.
        final int actualRight = x + bounds.getWidth() - 1;
        final int actualBottom = y + bounds.getHeight();
        if (rightAligned) {
            // The body starts one triangle width in from x. The left triangle is anchored
            // TOP|RIGHT at that point, so it fills the gap back to x and points out of the body.
            final int triangleRight = x + triangleLNormal.getWidth();

            // When focused is true the selected image set is drawn, otherwise the normal set.
            g.drawImage(focused ? roundLtSelected : roundLtNormal,
                    triangleRight, y, 0);
            g.drawImage(focused ? spotTopSelected : spotTopNormal,
                    triangleRight + roundLtNormal.getWidth(), y,
                    0);
            g.drawImage(focused ? roundRtSelected : roundRtNormal,
                    actualRight, y, Graphics.TOP | Graphics.RIGHT);

            // Side pieces start below the top corners. On the notched side, the 4-pixel piece, the
            // triangle and the lower piece are stacked downward from here.
            final int actualY = y + roundLtNormal.getHeight();
            /* 左边框 */
            g.drawImage(focused ? spotMidSelected : spotMidNormal,
                    triangleRight, actualY, 0);
            g.drawImage(focused ? triangleLSelected : triangleLNormal,
                    triangleRight, actualY + spotMidNormal.getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
            g.drawImage(focused ? spotLowSelected : spotLowNormal,
                    triangleRight, actualY + spotMidNormal.getHeight()
                            + triangleLNormal.getHeight(), 0);
            /* 右边框 */
            g.drawImage(focused ? spotBottomSelected : spotBottomNormal,
                    actualRight, actualY, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(focused ? roundLbSelected : roundLbNormal,
                    triangleRight, actualBottom, Graphics.BOTTOM
                            | Graphics.LEFT);
            // The top edge images are reused for the bottom edge, anchored by their bottom.
            g.drawImage(focused ? spotTopSelected : spotTopNormal,
                    triangleRight + roundLbNormal.getWidth(), actualBottom,
                    Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(focused ? roundRbSelected : roundRbNormal,
                    actualRight, actualBottom, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            // Here the notch is on the right. The body ends one triangle width before actualRight,
            // and the right triangle is anchored TOP|LEFT at triangleLeft so it sticks out past
            // the body.
            final int triangleLeft = actualRight - triangleLNormal.getWidth();

            g.drawImage(focused ? roundLtSelected : roundLtNormal, x, y,
                    0);
            g.drawImage(focused ? spotTopSelected : spotTopNormal, x
                    + roundLtNormal.getWidth(), y, 0);
            g.drawImage(focused ? roundRtSelected : roundRtNormal,
                    triangleLeft, y, Graphics.TOP | Graphics.RIGHT);

            final int actualY = y + roundLtNormal.getHeight();
            /* 左边框 */
            g.drawImage(focused ? spotBottomSelected : spotBottomNormal, x,
                    actualY, 0);
            // The notched side's pieces are anchored TOP|RIGHT at triangleLeft, so they lie just
            // inside the body's right edge.
            g.drawImage(focused ? spotMidSelected : spotMidNormal,
                    triangleLeft, actualY, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(focused ? triangleRSelected : triangleRNormal,
                    triangleLeft, actualY + spotMidNormal.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            // The lower piece starts below the 4-pixel piece and the triangle. Both layouts use
            // the left triangle's height for this offset.
            g.drawImage(focused ? spotLowSelected : spotLowNormal,
                    triangleLeft, actualY + spotMidNormal.getHeight()
                            + triangleLNormal.getHeight(), Graphics.TOP
                            | Graphics.RIGHT);
            /* 右边框 */
            g.drawImage(focused ? roundLbSelected : roundLbNormal, x,
                    actualBottom, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(focused ? spotTopSelected : spotTopNormal, x
                    + roundLbNormal.getWidth(), actualBottom, Graphics.BOTTOM
                    | Graphics.LEFT);
            g.drawImage(focused ? roundRbSelected : roundRbNormal,
                    triangleLeft, actualBottom, Graphics.BOTTOM
                            | Graphics.RIGHT);
        }
    }
}
