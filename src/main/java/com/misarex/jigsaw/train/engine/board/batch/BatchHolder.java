/*
 * Builds the shader program and GenericBatch used to draw pieces. The fragment shader takes its
 * color from the first texture and fades that alpha by the second texture's red channel. The
 * shader source and the uniforms that get set both depend on whether the screen height is above
 * 480. The constructor runs create at once, and dispose releases the shader and then the batch.
 */
package com.misarex.jigsaw.train.engine.board.batch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.misarex.jigsaw.train.engine.singleton.GameSingleton;

public class BatchHolder {
	
	/**
	 * Passes the vertex color and both texture coordinate sets through unchanged, and transforms
	 * the position by u_projTrans.
	 */
	public static final String VERT_SRC = 
			"attribute vec4 a_position;\n" + 
			"attribute vec4 a_color;\n" +
			"attribute vec2 a_texCoord0;\n" +
			"attribute vec2 a_texCoord1;\n" +
			"\n" +
			"uniform mat4 u_projTrans;\n" +			
			"\n" +
			"varying vec2 vTexCoord0;\n" +
			"varying vec2 vTexCoord1;\n" +
			"varying vec4 vColor;\n" +
			"\n" +
			"void main() {\n" +
			"  vColor = a_color;\n" +
			"  vTexCoord0 = a_texCoord0;\n" +
			"  vTexCoord1 = a_texCoord1;\n" +
			"  gl_Position = u_projTrans * a_position;\n" +
			"}";
			
	//high res	
	public static final String FRAG_SRC = 
				"#ifdef GL_ES\n" +
				"#define LOWP lowp\n" +
				"precision mediump float;\n" +
				"#else\n" +
				"#define LOWP \n" +
				"#endif\n" +
				"\n" +
				"varying vec2 vTexCoord0;\n" +
				"varying vec2 vTexCoord1;\n" +
				"varying LOWP vec4 vColor;\n" +
				"\n" +
				"uniform sampler2D u_texture0;\n" +
				"uniform sampler2D u_texture1;\n" +
				"uniform vec2 Resolution;\n" +      		//resolution of screen
				"uniform vec3 LightPos;\n" +				//light position, normalized
				"uniform vec4 LightColor;\n" +      	//light RGBA -- alpha is intensity
				"uniform vec4 AmbientColor;\n" +    	//ambient RGBA -- alpha is intensity 
				"uniform vec3 Falloff;\n" +         		//attenuation coefficients
				
				"uniform float twowidth;\n" +
				"uniform float mtwowidth;\n" +
				"uniform float twoheight;\n" +
				"uniform float mtwoheight;\n" +
				"uniform float onewidth;\n" +
				"uniform float monewidth;\n" +
				"uniform float oneheight;\n" +
				"uniform float moneheight;\n" +
				
				"uniform float width;\n" +
				"uniform float height;\n" +

				"void main(void) {\n" +
				
				//sample colors from both textures
				"  vec4 texColor0 = texture2D(u_texture0, vTexCoord0);\n" +
				"  vec4 texColor1 = texture2D(u_texture1, vTexCoord1);\n" +

				" texColor0.a = mix(texColor0.a, 0.0, texColor1.r);\n" + 

				"  gl_FragColor = texColor0;\n" +
				"}";
	/**
	 * Same blend as FRAG_SRC but without the step-size uniforms, because create sets those only on
	 * taller screens. In mix(alpha, 0.0, red), red 0 keeps the piece's alpha, red 1 makes it fully
	 * transparent and red 0.5 halves it.
	 */
	public static final String FRAG_SRC_LOWRES = 

				"#ifdef GL_ES\n" +
				"#define LOWP lowp\n" +
				"precision mediump float;\n" +
				"#else\n" +
				"#define LOWP \n" +
				"#endif\n" +
				"\n" +
				"varying vec2 vTexCoord0;\n" +
				"varying vec2 vTexCoord1;\n" +
				"varying LOWP vec4 vColor;\n" +
				"\n" +
				"uniform sampler2D u_texture0;\n" +
				"uniform sampler2D u_texture1;\n" +
				"uniform vec2 Resolution;\n" +      		//resolution of screen
				"uniform vec3 LightPos;\n" +				//light position, normalized
				"uniform vec4 LightColor;\n" +      	//light RGBA -- alpha is intensity
				"uniform vec4 AmbientColor;\n" +    	//ambient RGBA -- alpha is intensity 
				"uniform vec3 Falloff;\n" +         		//attenuation coefficients
				
				"uniform float width;\n" +
				"uniform float height;\n" +
				"void main(void) {\n" +
				
				//sample colors from both textures
				"  vec4 texColor0 = texture2D(u_texture0, vTexCoord0);\n" +
				"  vec4 texColor1 = texture2D(u_texture1, vTexCoord1);\n" +

				" texColor0.a = mix(texColor0.a, 0.0, texColor1.r);\n" + 

				"  gl_FragColor = texColor0;\n" +
				"}";
	
	/**
	 * Evaluates to 0.175, the z component of LIGHT_POS.
	 */
	public static float DEFAULT_LIGHT_Z =1.75f*0.1f;
	
	/**
	 * These statics are not final, so changing them later reaches the shader only when create runs
	 * again.
	 */
	public static Vector3 LIGHT_POS = new Vector3(0f, 1f, DEFAULT_LIGHT_Z);
	public static Color LIGHT_COLOR = Color.valueOf("FFCC99FF"); // '#FFCC99'	
	public static  Color AMBIENT_COLOR = Color.valueOf("9999FF33"); // '#9999FF' aplha: 0.2
	public static  Vector3 FALLOFF = new Vector3(.4f, .3f, 20f); //attenuation coefficients
	
	GenericBatch batch;
	ShaderProgram shader;
	
	/**
	 * Throws GdxRuntimeException when compilation fails, and logs a non-empty log from a program
	 * that did compile, such as warnings.
	 */
	static public ShaderProgram createDefaultShader() {
		ShaderProgram program;
		
		// A height of 480 takes the low-resolution source and 481 takes the high-resolution one;
		// the check in create must use the same threshold.
		if(GameSingleton.getInstance().getHeight()>480){
			program = new ShaderProgram(VERT_SRC, FRAG_SRC);
		}
		else {
			program = new ShaderProgram(VERT_SRC, FRAG_SRC_LOWRES);
		}

		if (!program.isCompiled())
				throw new GdxRuntimeException("could not compile splash batch: " + program.getLog());
		if (program.getLog().length() != 0)
			Gdx.app.log("PuzzleBatch", program.getLog());
		return program;
	}
	
	public BatchHolder(){
		this.create();
	}
	

	public void create() {
		// With pedantic off, setUniformf on a uniform the compiled program does not expose is
		// ignored instead of throwing. The driver may drop uniforms the shader body never reads.
		ShaderProgram.pedantic = false;
		shader = BatchHolder.createDefaultShader();
		// The program is bound before the uniforms below are set, because uniform values go to the
		// currently bound program.
		shader.begin();
		batch = new GenericBatch(10);

		if(GameSingleton.getInstance().getHeight()>480){
			shader.setUniformf("LightColor", LIGHT_COLOR);
			shader.setUniformf("AmbientColor", AMBIENT_COLOR);
			shader.setUniformf("Falloff", FALLOFF);
			shader.setUniformf("LightPos", LIGHT_POS);
			shader.setUniformf("Resolution", GameSingleton.getInstance().getWidth(), GameSingleton.getInstance().getHeight());
			// For a width of 800, stepw is 0.00125, so onewidth is 0.00125, monewidth is -0.00125
			// and twowidth is 0.0025. The same pattern applies to the height.
			float stepw = (1f/GameSingleton.getInstance().getWidth());
			float steph = (1f/GameSingleton.getInstance().getHeight());
			shader.setUniformf("onewidth", stepw);
			shader.setUniformf("monewidth", -1f*stepw);
			shader.setUniformf("oneheight", steph);
			shader.setUniformf("moneheight", -1f*steph);
			shader.setUniformf("twowidth", 2f*stepw);
			shader.setUniformf("mtwowidth", -2f*stepw);
			shader.setUniformf("twoheight", 2f*steph);
			shader.setUniformf("mtwoheight", -2f*steph);
		}
	}
	
	public GenericBatch getBatch() {
		return batch;
	}
	public ShaderProgram getShader() {
		return shader;
	}
	/**
	 * Frees the GPU resources of both objects; the holder cannot be used for drawing afterwards.
	 */
	public void dispose(){
		if(shader != null){
			shader.dispose();	
		}
		batch.dispose();
	}

	/**
	 * Always returns false, so every typed key is reported as not handled.
	 */
	public boolean keyTyped(char character) {
		return false;
	}
}
