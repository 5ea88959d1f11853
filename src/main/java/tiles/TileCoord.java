/*
 * Plain holder of a tile's column and row, with no checks.
 */
package tiles;

/**
 * The x and y index of a map tile at one zoom level.
 */
public final class TileCoord {
    public int x;
    public int y;
}
