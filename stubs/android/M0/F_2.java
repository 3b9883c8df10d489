// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package M0;

import java.util.ArrayList;
import java.util.List;

public class F_2 {
    public List<Object> h() {
        return new ArrayList<>();
    }
}
