package promo.like.widget.view;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the "like us" promotion widget. Its server is not here, so it keeps the data URL
 * and fetches nothing.
 */
public class LikeUsView extends View {
    private String dataUrl;

    public LikeUsView(Context context) {
        super(context);
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void start() {
    }
}
