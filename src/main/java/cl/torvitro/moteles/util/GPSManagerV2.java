package cl.torvitro.moteles.util;

/**
 * Former location helper, replaced by GPSManagerV3. LoadingActivity and BookingActivity still
 * declare a field of this type but never create or use one.
 */
public class GPSManagerV2 {
}
