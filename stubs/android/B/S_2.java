// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package B;

import java.util.HashSet;

public final class S_2 {
    public static final HashSet<String> a = new HashSet<>();
    public static String b = "";
}
