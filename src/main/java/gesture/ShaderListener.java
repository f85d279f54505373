/*
 * Callback handing implementers an android.graphics.Shader instance.
 */
package gesture;

import android.graphics.Shader;

public interface ShaderListener {
    void onShaderChanged(Shader shader);
}
