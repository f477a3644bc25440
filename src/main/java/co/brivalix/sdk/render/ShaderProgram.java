/*
 * Builds linked GL shader programs and wraps their use. The public path is createFromPath or
 * createFromPaths: both take their sources from ShaderLibrary, compile each stage with
 * compileShader, and link with linkProgram, which also caches the u_MVP location. The raw-resource
 * and asset loaders read source text through the static appContext, so setContext must be called
 * before them. Compile or link failures log the GL info log and throw a RuntimeException.
 */
package co.brivalix.sdk.render;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import co.brivalix.shaders.ShaderLibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderProgram 
{
    public static final boolean DEBUG = true;
    /**
     * Both are filled in by linkProgram; mvpLocation is -1 when the program has no active u_MVP.
     */
    private int programId, mvpLocation;
    public String name, vertexSource, fragmentSource;
    private static Context appContext;

    private static int compileShader (Context context, int type, String src)
    {
        // Create the shader, compile it, then check if it compiled
        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, src);
        GLES20.glCompileShader(shader);

        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0)
        {
            Log.e("brivalix.renderer.shader", "Error compiling shader: "+GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        // Reached with 0 both after a failed compile and when glCreateShader itself returned 0.
        if (shader == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return shader;
    }

    private static ShaderProgram loadFromRaw(int vertexRawId, int fragmentRawId)
    {
        
        ShaderProgram program = new ShaderProgram();
        // A read failure yields an empty string, which then fails in compileShader.
        String vertexShaderSource = readRawResource(appContext, vertexRawId);
        String fragmentShaderSource = readRawResource(appContext, fragmentRawId);
        int vshader = compileShader(appContext, GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fshader = compileShader(appContext, GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

        linkProgram(vshader, fshader, program);
        return program;
    }



    private static String readRawResource(
        final Context context, final int resId)
    {
        final InputStream inputStream = 
            context.getResources().openRawResource(resId);
        final InputStreamReader inputStreamReader = new InputStreamReader(
            inputStream);
        final BufferedReader bufferedReader = new BufferedReader(
            inputStreamReader);
        String nextLine;
        final StringBuilder body = new StringBuilder();
        // Closing the buffered reader also closes the resource stream beneath it.
        try (bufferedReader)
        {
            while ((nextLine = bufferedReader.readLine()) != null)
            {
                // readLine strips line endings, so each line gets a '\n' back; GLSL directives
                // such as #version need a line of their own.
                body.append(nextLine);
                body.append('\n');
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }

        return body.toString();
    }

    private static String readAsset(
        final Context context, final String path)
    {
        final StringBuilder body = new StringBuilder();

        try 
        {
            final InputStream inputStream = 
                context.getAssets().open(path);
            final InputStreamReader inputStreamReader = new InputStreamReader(
                inputStream);
            final BufferedReader bufferedReader = new BufferedReader(
                inputStreamReader);

            
            String nextLine;
            
            while ((nextLine = bufferedReader.readLine()) != null)
            {
                body.append(nextLine);
                body.append('\n');
            }

            bufferedReader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }

        return body.toString();
    }

    private static void linkProgram (int vshader, int fshader, ShaderProgram program)
    {
        int pid = GLES20.glCreateProgram();
                
        GLES20.glAttachShader(pid, vshader);
        GLES20.glAttachShader(pid, fshader);

        // Attribute slots take effect only at link time, so these calls must come before
        // glLinkProgram. Meshes must feed position at slot 0, UVs at 1 and normals at 2.
        GLES20.glBindAttribLocation(pid, 0, "a_position");
        GLES20.glBindAttribLocation(pid, 1, "a_uv0");
        GLES20.glBindAttribLocation(pid, 2, "a_normal");
        GLES20.glLinkProgram(pid);

        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(pid, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0)
        {
            Log.e("brivalix.renderer.shader", "Error linking program: "+GLES20.glGetProgramInfoLog(pid));
            // No ShaderProgram is returned when linking fails; the exception propagates to the
            // create call.
            throw new RuntimeException("Error linking program.");
        }

        program.programId = pid;
        // GL ignores uniform calls at location -1, so for a shader without u_MVP, setMvp has no
        // effect.
        program.mvpLocation = GLES20.glGetUniformLocation(program.programId, "u_MVP");
    }

    /**
     * Stored statically and shared by every loader; it is unset until this is called.
     */
    public static void setContext(Context context)
    {
        appContext = context;
    }

    public static ShaderProgram createFromPath(String path)
    {
        // Looks up both the vertex and the fragment source under the same id.
        return createFromPaths(path, path);    
    }

    public static ShaderProgram createFromPaths(String vertId, String fragId)
    {
        return createProcessed(vertId, fragId);
    }

    private static ShaderProgram createProcessed(String vertId, String fragId)
    {
        ShaderProgram program = new ShaderProgram();
        
        String vshader = ShaderLibrary.getVertexSource(vertId);
        String fshader = ShaderLibrary.getFragmentSource(fragId);

        int vertexShaderHandle = compileShader(
            appContext, GLES20.GL_VERTEX_SHADER, vshader);

        int fragmentShaderHandle = compileShader(
            appContext, GLES20.GL_FRAGMENT_SHADER, fshader);

        linkProgram(vertexShaderHandle, fragmentShaderHandle, program);

        return program;
    }

    private static ShaderProgram createFromAssets(String vertex, String fragment)
    {
        ShaderProgram program = new ShaderProgram();
        
        String vshader = readAsset(appContext, vertex);
        String fshader = readAsset(appContext, fragment);

        int vertexShaderHandle = compileShader(
            appContext, GLES20.GL_VERTEX_SHADER, vshader);

        int fragmentShaderHandle = compileShader(
            appContext, GLES20.GL_FRAGMENT_SHADER, fshader);

        linkProgram(vertexShaderHandle, fragmentShaderHandle, program);

        return program;
    }

    public int getUniformLocation(String name)
    {
        // Returns -1 when the program has no active uniform of that name.
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void use()
    {
        GLES20.glUseProgram(programId);
    }

    public void setMvp(float[] matrix)
    {
        // glUniform* calls target the current program, so the program is made current first.
        // Callers such as Material rely on this before they set their own uniforms.
        GLES20.glUseProgram(programId);
        // transpose is false, so matrix must be in column-major order, as GL expects.
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, matrix, 0);
    }
}
