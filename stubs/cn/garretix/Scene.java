// Stand-in for the GarreTix AR engine's scene (the 3D view whose JavaScript receives
// "request:NativeJsBinding.*" messages). No scene is drawn here: each message is taken and
// recorded in the log under the tag "Scene", as "<name> <params>".
package cn.garretix;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Scene {

    public Scene(Context context) {
    }

    public void sendMessage(String name, String[] params) {
        Log.i("Scene", name + " " + Arrays.toString(params));
    }
}
