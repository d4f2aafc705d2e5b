package uuid;

/** Parent of the hex helpers of this package. */
abstract class HexBase {
}
