/*
 * Builds five OpenGL ES 2.0 ShaderPrograms, most of whose vertex stages write positions to clip
 * space without a model-view-projection matrix; volumeBar alone uses u_MVP. getPrograms returns
 * new instances on each call, in a fixed order. ShaderLibrary stores them under the public name
 * constants, registering this set before the material set.
 */
package co.brivalix.shaders;

import java.util.ArrayList;
import java.util.List;

import co.brivalix.sdk.render.ShaderProgram;

    /// Built In OpenGL ES 2.0 Post Processing Shaders ///   
public class PostProcessShaders
{
	public static final String copyVideoName = "copy_video";
	public static final String screenFadeName = "screen_fade";
	public static final String volumeBarName = "volumeBar";
	public static final String videoOverlayName = "videoOverlay";
	public static final String videoOverlayBarName = "videoOverlayBar";
	
	private static final String uvPassVertexShader = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "uniform vec4 u_xyPos_zw_Scale;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n"
            + "\r\n"
            + "  vec3 pos = a_position;\r\n"
            + "\r\n"
            + "  pos.xy *= u_xyPos_zw_Scale.zw;\r\n"
            + "  pos.xy += u_xyPos_zw_Scale.xy;\r\n"
            + "\r\n"
            + "  gl_Position = vec4(pos,1.0);\r\n"
            + "}";
    

	/**
	 * The list order sets registration order in ShaderLibrary, which decides the winner only if
	 * two names collide.
	 */
	public static List getPrograms()
	{
	    List programs = new ArrayList();
	    programs.add( buildCopyVideo() );
	    programs.add( buildScreenFade() );
	    programs.add( buildVolumeBar() );
	    programs.add( buildVideoOverlay() );
	    programs.add( buildVideoOverlayBar() );
	    return programs;
	}

    private static ShaderProgram buildScreenFade()
    {
        ShaderProgram p = new ShaderProgram();
        p.name = PostProcessShaders.screenFadeName;
        
        // Positions pass straight to clip space, and the fragment stage fills every covered pixel
        // with the single u_color value.
        p.vertexSource = "attribute vec3 a_position;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  gl_Position = vec4(a_position,1.0);\r\n"
            + "}";
            
        p.fragmentSource = "precision mediump float;\r\n"
            + "uniform vec4 u_color;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  gl_FragColor = u_color;\r\n"
            + "}";
           
       return p;
    }
    
    private static ShaderProgram buildCopyVideo()
    {
        ShaderProgram p = new ShaderProgram();
        p.name = PostProcessShaders.copyVideoName;
        
        // Flips V, then multiplies (u, v, 0, 1) by texM and keeps xy, so the matrix can move,
        // scale or rotate the lookup. texM is declared highp to keep full precision.
        p.vertexSource = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "uniform highp mat4 texM;\r\n"
            + "\r\n"
            + "varying vec2 v_uv0;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "\tvec2 uv = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n"
            + "\tv_uv0 = vec2(texM * vec4(uv,0.0,1.0));\r\n"
            + " \tgl_Position = vec4(a_position,1.0);\r\n"
            + "}";
            
        // samplerExternalOES needs the GL_OES_EGL_image_external extension, whose directive has to
        // precede the declarations. u_tex must therefore be bound to a GL_TEXTURE_EXTERNAL_OES
        // texture, not a GL_TEXTURE_2D one.
        p.fragmentSource = "#extension GL_OES_EGL_image_external : require\r\n"
            + "uniform samplerExternalOES u_tex;\r\n"
            + "precision mediump float;\r\n"
            + "varying vec2 v_uv0;\r\n"
            + "\r\n"
            + "void main()\r\n"
            + "{\r\n"
            + "  gl_FragColor = texture2D( u_tex, v_uv0 );\r\n"
            + "}";
            
       
       return p;
    }
    
    private static ShaderProgram buildVolumeBar()
    {
        ShaderProgram p = new ShaderProgram();
        p.name = PostProcessShaders.volumeBarName;
        
        // Squeezes the flipped V into a band 0.0625 (1/16) tall that starts at u_volOffset. For
        // example, u_volOffset 0.25 maps V 0..1 onto 0.25..0.3125, one of sixteen equal horizontal
        // strips of u_tex.
        p.vertexSource = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "uniform mat4 u_MVP;\r\n"
            + "uniform sampler2D u_tex1;\r\n"
            + "uniform float u_volOffset;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  v_uv = vec2(a_uv0.x, u_volOffset + ((1.0 - a_uv0.y) * 0.0625));\r\n"
            + "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n"
            + "}";
            
        // Outputs the sampled strip texel unchanged.
        p.fragmentSource = "precision mediump float;\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 texColor = texture2D(u_tex, v_uv);\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";
            
       return p;
    }
    
        private static ShaderProgram buildVideoOverlay()
    {
        ShaderProgram p = new ShaderProgram();
        p.name = PostProcessShaders.videoOverlayName;
        
        // Scales the quad's xy by u_xyPos_zw_Scale.zw, then offsets it by .xy. For example, a quad
        // spanning -1..1 with zw (0.5, 0.5) and xy (0.5, -0.5) covers x 0..1 and y -1..0, the
        // lower-right quarter of clip space.
        p.vertexSource = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "uniform vec4 u_xyPos_zw_Scale;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n"
            + "\r\n"
            + "  vec3 pos = a_position;\r\n"
            + "\r\n"
            + "  pos.xy *= u_xyPos_zw_Scale.zw;\r\n"
            + "  pos.xy += u_xyPos_zw_Scale.xy;\r\n"
            + "\r\n"
            + "  gl_Position = vec4(pos,1.0);\r\n"
            + "}";
            
        // Tints the texel by u_color per channel, then multiplies alpha by u_alpha as well. For
        // example, texel alpha 1.0, u_color alpha 0.8 and u_alpha 0.5 give 0.4.
        p.fragmentSource = "precision mediump float;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "uniform float u_alpha;\r\n"
            + "uniform vec4 u_color;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 texColor = texture2D(u_tex, v_uv);\r\n"
            + "  texColor *= u_color;\r\n"
            + "  texColor.a *= u_alpha;\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";
            
       return p;
    }
    
    
    private static ShaderProgram buildVideoOverlayBar()
    {
        ShaderProgram p = new ShaderProgram();
        p.name = PostProcessShaders.videoOverlayBarName;
        
        // Same placement as videoOverlay: scale by .zw, then offset by .xy.
        p.vertexSource = "attribute vec3 a_position;\r\n"
            + "attribute vec2 a_uv0;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "uniform vec4 u_xyPos_zw_Scale;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n"
            + "\r\n"
            + "  vec3 pos = a_position;\r\n"
            + "\r\n"
            + "  pos.xy *= u_xyPos_zw_Scale.zw;\r\n"
            + "  pos.xy += u_xyPos_zw_Scale.xy;\r\n"
            + "\r\n"
            + "  gl_Position = vec4(pos,1.0);\r\n"
            + "}";
            
        // Fragments whose unflipped v_uv.x is below progress get u_color_progress, and the rest
        // get u_color_base. For example, progress 0.3 tints the left 30% of the texture width.
        // Progress 0 uses the base colour everywhere. Alpha is then scaled by u_alpha, as in
        // videoOverlay.
        p.fragmentSource = "precision mediump float;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "uniform float u_alpha;\r\n"
            + "\r\n"
            + "uniform vec4 u_color_base;\r\n"
            + "uniform vec4 u_color_progress;\r\n"
            + "uniform float progress;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 texColor = texture2D(u_tex, v_uv);\r\n"
            + "  if(v_uv.x < progress)\r\n"
            + "  {\r\n"
            + "  texColor *= u_color_progress;\r\n"
            + "  }\r\n"
            + "  else\r\n"
            + "  {\r\n"
            + "    texColor *= u_color_base;\r\n"
            + "  }\r\n"
            + "  texColor.a *= u_alpha;\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";
            
       return p;
    }
    
}
