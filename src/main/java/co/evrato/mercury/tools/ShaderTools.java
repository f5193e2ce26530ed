/*
 * Paints a TextView's text with a two-colour gradient.
 */
package co.evrato.mercury.tools;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

public class ShaderTools {

    /**
     * Paints the text with a left-to-right gradient across its width.
     */
    public static void applyGradientShader(TextView textView, int startColor, int endColor) {
        // The gradient ends where the current text ends, not at the view's edge, and its end
        // point's y is the text size; call again after the text changes.
        float width = textView.getPaint().measureText(String.valueOf(textView.getText()));
        textView.getPaint().setShader(new LinearGradient(0, 0, width, textView.getTextSize(),
                startColor, endColor, Shader.TileMode.CLAMP));
        textView.invalidate();
    }
}
