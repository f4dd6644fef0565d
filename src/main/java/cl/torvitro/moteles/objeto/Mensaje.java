/*
 * Serializable container of public fields: coordinates, an int cambio_motel, several user and
 * device strings, and motel, booking and price objects.
 */
package cl.torvitro.moteles.objeto;

import java.io.Serializable;

public class Mensaje implements Serializable {
    public double longitud;
    public double latitud;
    public int cambio_motel;
    public String version;
    public String user;
    public String phone;
    public String device;
    public String name;
    public String email;
    public String key;
    public Motel motel;
    public ActiveBooking booking;
    public Precio precio;
}
