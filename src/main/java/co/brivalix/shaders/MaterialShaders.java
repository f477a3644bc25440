/*
 * Builds four GLSL ES material ShaderPrograms, each pairing vertex and fragment source with a
 * public name constant. getPrograms makes fresh instances on every call, in a fixed order.
 * ShaderLibrary stores them by name after the post-process set, so a shared name would replace the
 * earlier entry.
 */
package co.brivalix.shaders;

import java.util.ArrayList;
import java.util.List;

import co.brivalix.sdk.render.ShaderProgram;

    /// Built In Material Shaders ///   
public class MaterialShaders
{

	public static final String diffuseName = "Diffuse";
	public static final String cutoutName = "Cutout";
	public static final String theaterScreenName = "TheaterScreen";
	public static final String screenLitBasicName = "ScreenLitBasic";

	
	/**
	 * Returns a raw List whose elements are all ShaderProgram; callers cast each one, as
	 * ShaderLibrary.registerPrograms does.
	 */
	public static List getPrograms()
	{
	    List programs = new ArrayList();
	    programs.add( buildDiffuse() );
	    programs.add( buildCutout() );
	    programs.add( buildTheaterScreen() );
	    programs.add( buildScreenLitBasic() );
	    return programs;
	}
	
	private static ShaderProgram buildDiffuse()
	{
	    ShaderProgram p = new ShaderProgram();
	    // Flips V with 1.0 - y, multiplies by u_tex_os.zw, then adds u_tex_os.xy. For example,
	    // a_uv0 (0.25, 0.0) becomes (0.25, 1.0); times zw (0.5, 0.5) that is (0.125, 0.5); plus xy
	    // (0.5, 0.0) it gives (0.625, 0.5).
	    p.vertexSource = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "uniform mat4 u_MVP;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "uniform vec4 u_tex_os;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n"
            + "  v_uv = v_uv * u_tex_os.zw;\r\n"
            + "  v_uv = v_uv + u_tex_os.xy;\r\n"
            + "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n"
            + "}";
            
        // Writes the sampled texel as is, alpha included.
        p.fragmentSource = "precision mediump float;\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 texColor = texture2D(u_tex, v_uv);\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";
            
        p.name = MaterialShaders.diffuseName;
       return p;
	}
	
	/**
	 * The vertex stage is the same text as Diffuse's; only the fragment stage differs.
	 */
	private static ShaderProgram buildCutout()
	{
	    ShaderProgram p = new ShaderProgram();
	    p.vertexSource = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "uniform mat4 u_MVP;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "uniform vec4 u_tex_os;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n"
            + "  v_uv = v_uv * u_tex_os.zw;\r\n"
            + "  v_uv = v_uv + u_tex_os.xy;\r\n"
            + "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n"
            + "}";
            
        // A texel with alpha below 0.25 is discarded, so it writes neither colour nor depth. Alpha
        // 0.2 draws nothing, while 0.25 or above writes the texel as sampled.
        p.fragmentSource = "precision mediump float;\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 texColor = texture2D(u_tex, v_uv);\r\n"
            + "  if(texColor.a < 0.25)\r\n"
            + "  {\r\n"
            + "  discard;\r\n"
            + "  }\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";
            
        p.name = MaterialShaders.cutoutName;
       return p;
	}
	
	private static ShaderProgram buildTheaterScreen()
	{
	    ShaderProgram p = new ShaderProgram();
	    // Emits the flipped UV twice: v_uv_raw unchanged, and v_uv scaled by u_scale_offset.xy and
	    // then offset by .zw. That is the reverse component order of u_tex_os in Diffuse and
	    // Cutout, so this uniform is packed differently.
	    p.vertexSource  = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "attribute vec3 a_normal;\r\n"
            + "\r\n"
            + "uniform mat4 u_MVP;\r\n"
            + "uniform vec4 u_scale_offset;\r\n"
            + "\r\n"
            + "varying vec4 v_color;\r\n"
            + "varying vec2 v_uv;\r\n"
            + "varying vec2 v_uv_raw;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  v_color = vec4(a_normal,1.0);\r\n"
            + "\r\n"
            + "  vec2 tUV = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n"
            + "  v_uv_raw = tUV;\r\n"
            + "\r\n"
            + "  tUV = tUV * u_scale_offset.xy;\r\n"
            + "  tUV += u_scale_offset.zw;\r\n"
            + "\r\n"
            + "  v_uv = tUV;\r\n"
            + "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n"
            + "}";

        // Blends by the u_tex texel's alpha a, computing u_tex1 * (1 - a) + u_tex * a on all four
        // channels. For example, a = 0.25 gives 75% u_tex1 and 25% u_tex.
        p.fragmentSource  = "precision mediump float;\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "uniform sampler2D u_tex1;\r\n"
            + "\r\n"
            + "varying vec4 v_color;\r\n"
            + "varying vec2 v_uv;\r\n"
            + "varying vec2 v_uv_raw;\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 movieColor = texture2D(u_tex1, v_uv);\r\n"
            + "  vec4 overlayColor = texture2D(u_tex, v_uv_raw);\r\n"
            + "\r\n"
            + "  float a = overlayColor.a;\r\n"
            + "\r\n"
            + "  movieColor *= (1.0 - a);\r\n"
            + "  overlayColor *= a;\r\n"
            + "\r\n"
            + "  gl_FragColor = movieColor + overlayColor;\r\n"
            + "}";
            
        p.name = MaterialShaders.theaterScreenName;
       return p;
	}
	
	private static ShaderProgram buildScreenLitBasic()
	{
	    ShaderProgram p = new ShaderProgram();
	    // LOD 16 reads the coarsest mip level present, which is 1x1 for a full chain up to 65536
	    // texels wide. v_color is therefore roughly u_tex1's average colour, fetched once per
	    // vertex.
	    p.vertexSource  = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "attribute vec3 a_normal;\r\n"
            + "\r\n"
            + "uniform mat4 u_MVP;\r\n"
            + "uniform sampler2D u_tex1;\r\n"
            + "\r\n"
            + "varying vec4 v_color;\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  v_color = texture2DLod(u_tex1,vec2(0.0,0.0),16.0);\r\n"
            + "  v_uv = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n"
            + "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n"
            + "}";

        // Scales the texel by 0.1 plus v_color. For example, v_color (0.5, 0.5, 0.5, 1.0)
        // multiplies rgb by 0.6 and alpha by 2.0, because both terms contribute 1.0 to alpha.
        p.fragmentSource  = "precision mediump float;\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "varying vec4 v_color;\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 scene = texture2D(u_tex, v_uv);\r\n"
            + "  gl_FragColor = scene * (vec4(0.1,0.1,0.1,1.0) + v_color);\r\n"
            + "}";
            
        p.name = MaterialShaders.screenLitBasicName;
       return p;
	}
	
}
