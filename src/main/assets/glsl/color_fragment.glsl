precision mediump float;

uniform sampler2D textureUnit0;
// 1 / offset, set by the scene
uniform float gamma;

varying vec2 texCoord;

void main() {
    vec4 color = texture2D(textureUnit0, texCoord);
    gl_FragColor = vec4(pow(color.rgb, vec3(gamma)), color.a);
}
