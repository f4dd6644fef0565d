package cl.torvitro.moteles.objeto;

/**
 * One row of the menu: an icon resource (from R.array.icon_menu) and its title (from
 * R.array.opciones_menu).
 */
public class itemNavegationDrawer {

    private int icono;
    private String titulo;

    public itemNavegationDrawer(int icono, String titulo) {
        this.icono = icono;
        this.titulo = titulo;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * -1 when the icon array had no entry at this position.
     */
    public int getIcono() {
        return icono;
    }
}
