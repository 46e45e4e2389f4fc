#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    // Water layer: only empty texels are dropped, so the whole water surface writes depth.
    if (color.a < 0.01) {
        discard;
    }
    gl_FragColor = color;
}
