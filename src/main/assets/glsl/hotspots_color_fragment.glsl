precision mediump float;

// flat colour of the object (its type index as grey), set by the scene
uniform vec4 iColor;

void main() {
    gl_FragColor = iColor;
}
