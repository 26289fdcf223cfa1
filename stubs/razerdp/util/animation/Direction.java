// Stand-in for BasePopup 2.x (razerdp.util.animation): the side a popup animation comes from or
// goes to.
package razerdp.util.animation;

public enum Direction {
    TOP, BOTTOM, LEFT, RIGHT, CENTER
}
