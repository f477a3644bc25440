/*
 * Fills two name-keyed maps with every built-in vertex and fragment source once, in the static
 * initializer, and callers then look sources up by name. Two programs are written inline here, and
 * the rest come from the post-process and material lists. Since put replaces values, a later
 * registration under an existing name wins. An unknown name returns null.
 */
package co.brivalix.shaders;

import java.util.HashMap;
import java.util.List;

import co.brivalix.sdk.render.ShaderProgram;

public class ShaderLibrary
{
  
  /**
   * Raw HashMaps from shader name to source text, which is why the getters cast.
   */
  private static HashMap vertexSources;
  private static HashMap fragmentSources;

  
  /**
   * Registration order: the two inline 360 programs, then post-process, then material.
   */
  static
  {
	  vertexSources = new HashMap();
	  fragmentSources = new HashMap();
	  
	  register360Video();
	  register360VideoWindow();
	  
	  registerPrograms(PostProcessShaders.getPrograms());
	  registerPrograms(MaterialShaders.getPrograms());
  }
  
  public static String getVertexSource(String shaderName)
  {
    return (String) vertexSources.get(shaderName);
  }
  
  public static String getFragmentSource(String shaderName)
  {
    return (String) fragmentSources.get(shaderName);
  }
  
  private static void registerPrograms(List programs)
  {
	  // An element that is not a ShaderProgram throws ClassCastException here, which makes the
	  // class fail to initialize.
	  for(Object pObj : programs)
	  {
		  registerProgram((ShaderProgram)pObj);
	  }
  }
  
  private static void registerProgram(ShaderProgram p)
  {
	  // Both stages share one key, so a program's vertex and fragment sources are always looked up
	  // by the same name.
	  vertexSources.put(p.name, p.vertexSource);
	  fragmentSources.put(p.name, p.fragmentSource);
  }
 
  private static void register360VideoWindow()
  {
    // Projects each vertex with u_MVP and divides by w to get NDC xy. It places that point at
    // depth 1.0, the far plane, unprojects it with u_inverseViewProjection and divides by w again.
    // Subtracting u_camPos then yields a unit view ray that is interpolated to the fragments.
    String VP =  "uniform mat4 u_inverseViewProjection;\r\n"
            + "uniform vec3 u_camPos;\r\n"
            + "\r\n"
            + "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "uniform mat4 u_MVP;\r\n"
            + "\r\n"
            + "varying vec3 v_viewVector;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 pos = u_MVP * vec4(a_position,1.0);\r\n"
            + "  gl_Position = pos;\r\n"
            + "  \r\n"
            + "  \r\n"
            + "  pos /= pos.w;\r\n"
            + "  \r\n"
            + "  \tvec3 forward = vec3(pos.xy,1.0);\r\n"
            + "\tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n"
            + "\tview /= view.w;\r\n"
            + "\t\r\n"
            + "\tvec3 v3 = vec3(view.x,view.y,view.z);\r\n"
            + "\tv3 = v3 - u_camPos;\r\n"
            + "\tv3 =normalize(v3);\r\n"
            + "  \r\n"
            + "  v_viewVector = v3;\r\n"
            + "}";
	  
	  // Maps the ray to equirectangular UV: u = (atan(x, z) + pi) / 2pi wraps around the vertical
	  // axis, and v = acos(y) / pi runs from 0 at +y to 1 at -y. For example, ray (0, 0, 1) gives
	  // u 0.5 and v 0.5, the texture centre.
	  String FP = "precision highp float;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex1;\r\n"
            + "\r\n"
            + "varying vec3 v_viewVector;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "\t//unproject forward vector\r\n"
            + "\r\n"
            + "\tvec3 v3 = normalize(v_viewVector);\r\n"
            + "\r\n"
            + "\t//compute uv from view vector\r\n"
            + "\tvec2 uv;\r\n"
            + "\t\r\n"
            + "\tfloat pi = 3.1415926;\r\n"
            + "\tfloat hpi = pi * 0.5;\r\n"
            + "\t\r\n"
            + "\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n"
            + "\tuv.y = (acos(v3.y)) / (pi);\r\n"
            + "\t\r\n"
            + "\t//uv.y = (v3.y + 1.0) * 0.5;\r\n"
            + "\t//uv.y = 1.0 - uv.y;\r\n"
            + "\t\r\n"
            + "\t//read texture from uv\r\n"
            + "    vec4 texColor = texture2D(u_tex1, uv);\r\n"
            + "\r\n"
            + "  \r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";
	    
	  // These names are bare literals with no public constant, so callers must spell them exactly.
	  vertexSources.put("360VideoWindow", VP);
	  fragmentSources.put("360VideoWindow", FP);

  }

  private static void register360Video()
  {
    // Positions go to clip space unchanged. Each vertex's xy at depth 1.0 is unprojected and
    // turned into a unit ray from u_camPos.
    String VP = "uniform mat4 u_inverseViewProjection;\r\n"
            + "uniform vec3 u_camPos;\r\n"
            + "\r\n"
            + "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "varying vec3 v_viewVector;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  gl_Position = vec4(a_position,1.0);\r\n"
            + "  \r\n"
            + "  \tvec3 forward = vec3(a_position.xy,1.0);\r\n"
            + "  \tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n"
            + "\tview /= view.w;\r\n"
            + "\t\r\n"
            + "\tvec3 v3 = vec3(view.x,view.y,view.z);\r\n"
            + "\tv3 = v3 - u_camPos;\r\n"
            + "\tv3 = normalize(v3);\r\n"
            + "\r\n"
            + "  v_viewVector = v3;\r\n"
            + "}";
    
    // Uses the same UV mapping as 360VideoWindow, but first zeroes x or z when its magnitude is
    // below 0.000001, and then clamps uv to 0..1. It computes d = 1 - (z + 1) / 2, which is 0
    // facing +z and 1 facing -z. Fragments with d above u_alpha are discarded, and alpha rises
    // from 0 at the cut over 1/64 of d. For example, u_alpha 0.5 keeps z >= 0, and d 0.49 gets
    // alpha (0.5 - 0.49) * 64 = 0.64.
    String FP = "precision highp float;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex1;\r\n"
            + "\r\n"
            + "uniform float u_alpha;\r\n"
            + "\r\n"
            + "varying vec3 v_viewVector;\r\n"
            + "void main() \r\n"
            + "{\t\r\n"
            + "\t//compute uv from view vector\r\n"
            + "\tvec2 uv;\r\n"
            + "\t\r\n"
            + "\tfloat pi = 3.1415926;\r\n"
            + "\tfloat hpi = pi * 0.5;\r\n"
            + "\t\r\n"
            + "\tfloat sigma = 0.000001;\r\n"
            + "\t\r\n"
            + "\tvec3 v3 = normalize(v_viewVector);\r\n"
            + "\t\r\n"
            + "\tif(abs(v3.x) < sigma)\r\n"
            + "\t{\r\n"
            + "\t\tv3.x = 0.0;\r\n"
            + "\t}\r\n"
            + "\t\r\n"
            + "\tif(abs(v3.z) < sigma)\r\n"
            + "\t{\r\n"
            + "\t\tv3.z = 0.0;\r\n"
            + "\t}\r\n"
            + "\t\r\n"
            + "\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n"
            + "\tuv.y = (acos(v3.y)) / (pi);\r\n"
            + "\t\r\n"
            + "\t//uv.y = (v3.y + 1.0) * 0.5;\r\n"
            + "\t//uv.y = 1.0 - uv.y;\r\n"
            + "\t\r\n"
            + "\tuv = clamp(uv,0.0,1.0);\r\n"
            + "\t\r\n"
            + "\t//read texture from uv\r\n"
            + "  \tvec4 texColor = texture2D(u_tex1, uv);\r\n"
            + "  \r\n"
            + "   vec3 rawForward = vec3(0.0,0.0,1.0);\r\n"
            + "   float d = dot(rawForward,v3);\r\n"
            + "  \r\n"
            + "  d += 1.0;\r\n"
            + "  d *= 0.5;\r\n"
            + "  d = 1.0 - d;\r\n"
            + "  \r\n"
            + "  if(d > u_alpha)\r\n"
            + "  {\r\n"
            + "      discard;\r\n"
            + "  }\r\n"
            + "  \r\n"
            + "  float edgeDist = u_alpha - d;\r\n"
            + "  edgeDist *= 64.0;\r\n"
            + "  edgeDist = clamp(edgeDist,0.0,1.0);\r\n"
            + "  \r\n"
            + "  texColor.a = edgeDist;\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";

    vertexSources.put("360Video", VP);
    fragmentSources.put("360Video", FP);
  }

}
