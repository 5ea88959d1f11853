package app.garrelin.ui;

/**
 * The screen that a TileDownloadTask reports to when it ends: DownloadMapTiles.
 */
public interface TileOwner {
}
