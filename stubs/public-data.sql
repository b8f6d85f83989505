-- The rows of the stand-in of the vendor's public database (stubs/local-db.sh loads them into publica):
-- the FAQ of the support contacts window, shown between its dates (0000-00-00: no limit), on the
-- background of its palette index (fondo), the second one expired; and the site panel's CSS snippets.
INSERT INTO faq (texto, fecha_desde, fecha_hasta, fondo) VALUES
  ('<b>Como recupero una factura borrada?</b><br>Abra Facturas, active Ver borrados y elija Recuperar.', '2024-01-01', '0000-00-00', 3),
  ('<b>Cambio de horario de soporte en verano</b><br>Julio y agosto, de 8 a 15 h.', '2024-06-01', '2024-09-30', 4);
INSERT INTO css (nombre, contenido) VALUES
  ('Cabecera fija', 'header { position: sticky; top: 0; }'),
  ('Botones redondeados', 'button, .boton { border-radius: 6px; }');
