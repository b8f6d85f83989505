-- The vendor's model data (stubs/local-db.sh loads it into the stand-in of the vendor's central
-- database, appdb, and copies appdb to each sector model modeloNN): what a fresh installation
-- starts from. VAT rates in hundredths of a percent, their surcharge in millionths.
INSERT INTO ivas_validos (id, cod, nombre, porcentaje_iva, recargo_equivalencia) VALUES
  (1, 1, 'General', 2100, 5200000), (2, 2, 'Reducido', 1000, 1400000), (3, 3, 'Superreducido', 400, 500000), (4, 4, 'Exento', 0, 0);
INSERT INTO tarifas (id, cod, nombre) VALUES (1, 1, 'Tarifa 1');
INSERT INTO formas_pago (id, cod, nombre, referencia, generar_cobros) VALUES (1, 1, 'Contado', 'CONTADO', 1);
INSERT INTO almacenes (id, cod, nombre) VALUES (1, 1, 'Almacen principal');
INSERT INTO familias (id, cod, nombre) VALUES (1, '1', 'General');
INSERT INTO cuentas (id, cod, id_contabilidad, nombre) VALUES
  (1, '400', 1, 'Proveedores'), (2, '410', 1, 'Acreedores por prestaciones de servicios'), (3, '430', 1, 'Clientes'),
  (4, '472', 1, 'Hacienda Publica, IVA soportado'), (5, '477', 1, 'Hacienda Publica, IVA repercutido'), (6, '570', 1, 'Caja'),
  (7, '572', 1, 'Bancos'), (8, '600', 1, 'Compras de mercaderias'), (9, '700', 1, 'Ventas de mercaderias');
-- the agent of the sign-in stand-in's user (agent.code of stubs/signin.properties)
INSERT INTO agentes (id, cod, nombre, alias, id_forma_pago) VALUES (1, @agent, 'Demo', 'demo', 1);
INSERT INTO configuracion (clave, valor) VALUES ('version', @version);
