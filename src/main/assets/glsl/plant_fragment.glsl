precision mediump float;

uniform sampler2D textureUnit0;

varying vec2 texCoord;

void main() {
    vec4 color = texture2D(textureUnit0, texCoord);
    // leaves are cut out of their texture by its alpha
    if (color.a < 0.5) {
        discard;
    }
    gl_FragColor = color;
}
