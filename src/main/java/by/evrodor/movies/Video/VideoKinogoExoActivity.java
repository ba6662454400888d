package by.evrodor.movies.Video;

/**
 * The TV program's entry to the film player; it plays exactly as VideoActivity.
 */
public class VideoKinogoExoActivity extends VideoActivity {
}
