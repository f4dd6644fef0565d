package cl.torvitro.moteles.objeto;

/**
 * One Name/Value pair of get_parameters.php, kept in the order of the reply.
 */
public class ParameterItem {

    private String name;
    private String value;

    public ParameterItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
