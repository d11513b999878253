/*
 * Checks a store that names each saved byte array by its content: equal bytes get the same id, an
 * existing file on an id pushes the next store to the following numeric suffix, and lookups
 * outside the repository, of directories or of unstored ids give null. Each test builds its
 * Catalog on its own temporary folder, so no state is shared between tests.
 */
package tornetix.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatalogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void storesItemsUnderContentIdsAndRetrievesThem() throws Exception {
		// The nested directory is not created beforehand, so storing must work without it being
		// there.
		File repository = new File(folder.getRoot(), "repository/items");
		Catalog catalog = new Catalog(repository);
		byte[] a = "a".getBytes(StandardCharsets.UTF_8);
		byte[] b = "b".getBytes(StandardCharsets.UTF_8);
		String idA = catalog.store(a);
		assertEquals("0cc175b9c0f1b6a831c399e269772661-0", idA);
		// A separate copy with equal content returns the same id, so the id follows the bytes
		// rather than the array instance.
		assertEquals(idA, catalog.store(a.clone()));
		String idB = catalog.store(b);
		assertNotEquals(idA, idB);
		assertArrayEquals(a, catalog.retrieve(idA));
		// A second Catalog on the same directory reads what the first wrote, so stored items live
		// on disk.
		assertArrayEquals(b, new Catalog(repository).retrieve(idB));
	}

	@Test
	public void collidingHashMovesToNextNumber() throws Exception {
		Catalog catalog = new Catalog(folder.getRoot());
		// A foreign file already sits on the "-0" name with other bytes, so storing must move on
		// to suffix 1.
		Files.write(new File(folder.getRoot(), "0cc175b9c0f1b6a831c399e269772661-0").toPath(), new byte[] {1});
		assertEquals("0cc175b9c0f1b6a831c399e269772661-1", catalog.store("a".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void retrieveGivesNullOutsideRepositoryOrForUnknownIds() throws Exception {
		File repository = folder.newFolder("repository");
		assertTrue(new File(folder.getRoot(), "x").createNewFile());
		assertTrue(new File(repository, "sub").mkdir());
		Catalog catalog = new Catalog(repository);
		// "../x" points at a real file just outside the repository, and it must still be refused.
		assertNull(catalog.retrieve("../x"));
		assertNull(catalog.retrieve("."));
		assertNull(catalog.retrieve("sub"));
		// This id was never stored in this fresh repository, so it counts as unknown.
		assertNull(catalog.retrieve("0cc175b9c0f1b6a831c399e269772661-0"));
	}
}
