package ghost.detector;

/**
 * A ghost on the radar: its place relative to the centre, its size (0, 1 or 2), its opacity,
 * whether it is shown, and whether the sweep has passed it on this turn.
 */
public class Fantasma {

	private float posX;
	private float posY;
	/**
	 * The class comment gives 0, 1 or 2; the constructor stores any int as given.
	 */
	private int tamanio;
	private int transparencia;
	private boolean mostrado;
	private boolean pasoBarra;

	// factor is the table value the ghost was made from; nothing reads it later.
	public Fantasma(float posX, float posY, int tamanio, float factor) {
		// Only place and size are set here, so a new ghost starts at opacity 0, not shown and not
		// yet passed by the sweep.
		this.posX = posX;
		this.posY = posY;
		this.tamanio = tamanio;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public int getTamanio() {
		return tamanio;
	}

	public int getTransparencia() {
		return transparencia;
	}

	public void setTransparencia(int transparencia) {
		this.transparencia = transparencia;
	}

	public boolean isMostrado() {
		return mostrado;
	}

	public void setMostrado(boolean mostrado) {
		this.mostrado = mostrado;
	}

	public boolean isPasoBarra() {
		return pasoBarra;
	}

	public void setPasoBarra(boolean pasoBarra) {
		this.pasoBarra = pasoBarra;
	}
}
