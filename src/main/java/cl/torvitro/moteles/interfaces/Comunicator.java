/*
 * Declares two callbacks: one to check location permission, and one that receives a target Class
 * plus a motel's codes, name, phone and per-day prices.
 */
package cl.torvitro.moteles.interfaces;

import cl.torvitro.moteles.objeto.PrecioPorDia;

import java.util.ArrayList;

public interface Comunicator {
    void checkLocationPermission();
    void irActivityInfoMotel(Class clase, int codigoMotel, int region, String nombreMotel, String telefonoMotel, ArrayList<PrecioPorDia> lstPrecioPorDia);
}
