/**
 * Stand-in for the image class of Processing's alpha core, not the real one: the project uses it as
 * a type only, so it holds nothing.
 */
public class BImage {
}
