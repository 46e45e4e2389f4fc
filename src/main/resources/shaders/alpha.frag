#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    // Alpha test: half-transparent texels are dropped, so they leave the depth buffer untouched.
    if (color.a < 0.5) {
        discard;
    }
    gl_FragColor = color;
}
