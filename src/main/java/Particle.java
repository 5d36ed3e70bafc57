// One particle of a ParticleEffect: it moves by its velocity each update and is dead once its age passes its lifetime.
public final class Particle {
	int posX;
	int posY;
	int velX;
	int velY;
	int lifetime;
	int age;
	int size;
	boolean dead;

	public Particle() {
	}

	public Particle(int posX, int posY, int velX, int velY, int lifetime) {
		this.posX = posX;
		this.posY = posY;
		this.velX = velX;
		this.velY = velY;
		this.lifetime = lifetime;
	}
}
