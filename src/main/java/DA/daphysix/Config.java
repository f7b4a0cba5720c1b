package DA.daphysix;

/** Réglages lus par la physique et le cache de modèles (valeurs par défaut). */
public final class Config {
    /** Active la simulation des mondes physiques. */
    public static boolean physicsEnabled = true;
    /** Multiplicateur de la gravité (1 = 20 m/s²). */
    public static double gravityMultiplier = 1.0;
    /** Nombre de corps au-delà duquel les corps expulsables sont retirés. */
    public static int maxBodiesPerDim = 512;
    /** Garde en mémoire les modèles OBJ déjà lus côté client. */
    public static boolean cacheModels = true;

    private Config() {}
}
