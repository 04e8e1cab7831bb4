// A stand-in for the standard player class of the JieCao video player library, written for this
// project: no registry serves a version of that library with JCFullScreenActivity. The app only
// passes this class to JCFullScreenActivity.toActivity, which plays with the platform's player.
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayerStandard {
}
