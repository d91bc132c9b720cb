/*
 * Batches rotated, scaled quads into one mesh whose vertices carry a position, a packed colour and
 * two sets of texture coordinates, one per region set on units 0 and 1. Calls go in this order:
 * begin with a shader, setTexture for both units and setColor, any number of draw calls, then end.
 * Quads gather in the vertex array and are sent as indexed triangles when the array fills, when a
 * unit's texture changes, or at end. begin sets the uniforms u_projTrans, u_texture0 and
 * u_texture1, so a shader passed to it must use those names.
 */
package com.misarex.jigsaw.train.engine.board.batch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws quads that sample two textures at once, each with its own region: unit 0 and unit 1.
 * Coordinates are window pixels with the origin at the bottom left.
 */
public class GenericBatch {
	/**
	 * Position (2), packed colour (1), then two texture coordinates (2 each).
	 */
	private static final int VERTEX_SIZE = 7;

	private final Mesh mesh;
	private final float[] vertices;
	/**
	 * Next free float in vertices. Each quad adds 4 * VERTEX_SIZE = 28 floats, and flush resets it
	 * to 0.
	 */
	private int idx;
	/**
	 * Both entries must be set before the first draw, since draw reads coordinates from each and
	 * flush binds both textures.
	 */
	private final TextureRegion[] regions = new TextureRegion[2];
	/**
	 * Packed into one float by toFloatBits and written unchanged into every vertex until setColor
	 * changes it.
	 */
	private float color = Color.WHITE.toFloatBits();
	private ShaderProgram shader;

	public GenericBatch(int size) {
		// size is the number of quads the batch holds: 4 vertices and 6 indices for each.
		mesh = new Mesh(false, size * 4, size * 6,
				new VertexAttribute(Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "1"));
		vertices = new float[size * 4 * VERTEX_SIZE];
		short[] indices = new short[size * 6];
		// Each quad's two triangles share two corners: v, v+1, v+2 and v+2, v+3, v. For the second
		// quad (v = 4) that gives 4, 5, 6 and 6, 7, 4.
		for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
			indices[i] = (short) v;
			indices[i + 1] = (short) (v + 1);
			indices[i + 2] = (short) (v + 2);
			indices[i + 3] = (short) (v + 2);
			indices[i + 4] = (short) (v + 3);
			indices[i + 5] = (short) v;
		}
		mesh.setIndices(indices);
	}

	public void begin(ShaderProgram shader) {
		this.shader = shader;
		shader.begin();
		// A new orthographic matrix on each begin maps (0, 0) to the bottom left and (width,
		// height) to the top right, so a resize takes effect at the next begin.
		shader.setUniformMatrix("u_projTrans", new Matrix4().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		shader.setUniformi("u_texture0", 0);
		shader.setUniformi("u_texture1", 1);
	}

	/**
	 * A different texture on a unit first draws what is queued with the old one.
	 */
	public void setTexture(int unit, TextureRegion region) {
		// The first region set on a unit never flushes. A new region on the same texture does not
		// flush either, because each queued quad already holds its own coordinates.
		if (regions[unit] != null && regions[unit].getTexture() != region.getTexture())
			flush();
		regions[unit] = region;
	}

	public void setColor(Color color) {
		this.color = color.toFloatBits();
	}

	/**
	 * Queues one quad placed as SpriteBatch places a region drawn with origin, scale and rotation.
	 */
	public void draw(float x, float y, float originX, float originY, float width, float height,
			float scaleX, float scaleY, float rotation) {
		// The array holds exactly size quads, so checking before writing always leaves room for
		// the 28 floats of this quad.
		if (idx == vertices.length)
			flush();
		float cos = MathUtils.cosDeg(rotation);
		float sin = MathUtils.sinDeg(rotation);
		// corners from the bottom left, clockwise: bottom left, top left, top right, bottom right
		float[] cornerX = { -originX, -originX, width - originX, width - originX };
		float[] cornerY = { -originY, height - originY, height - originY, -originY };
		for (int corner = 0; corner < 4; corner++) {
			float px = cornerX[corner] * scaleX;
			float py = cornerY[corner] * scaleY;
			// Each corner is scaled, rotated about the origin point, then moved by x + originX.
			// With rotation 0 and scale 1, the bottom left corner is x + originX - originX = x.
			vertices[idx++] = x + originX + cos * px - sin * py;
			vertices[idx++] = y + originY + sin * px + cos * py;
			vertices[idx++] = color;
			for (TextureRegion region : regions) {
				// Left corners (0 and 1) take u and right corners take u2. Top corners (1 and 2)
				// take v and bottom corners take v2.
				vertices[idx++] = corner < 2 ? region.getU() : region.getU2();
				vertices[idx++] = corner == 1 || corner == 2 ? region.getV() : region.getV2();
			}
		}
	}

	private void flush() {
		if (idx == 0)
			return;
		// Texture.bind(unit) makes that unit active. Binding unit 0 last leaves unit 0 active
		// afterwards.
		regions[1].getTexture().bind(1);
		regions[0].getTexture().bind(0);
		mesh.setVertices(vertices, 0, idx);
		// Index count: floats / 7 gives vertices, / 4 gives quads, and * 6 gives indices. Two
		// queued quads (56 floats) draw 12 indices.
		mesh.render(shader, GL20.GL_TRIANGLES, 0, idx / VERTEX_SIZE / 4 * 6);
		idx = 0;
	}

	public void end() {
		// Flushing before shader.end matters because rendering the queued quads needs the shader
		// still bound.
		flush();
		shader.end();
	}

	public void dispose() {
		// Only the mesh is released here; the shader and the textures passed in are not disposed.
		mesh.dispose();
	}
}
