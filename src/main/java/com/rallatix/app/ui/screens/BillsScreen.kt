/*
 * Renders an invoice editing form whose line items live in local Compose state, while the header
 * fields, totals and payment details live in an EditViewModel's formData. Item edits flow one way
 * into the ViewModel: an effect sums prices and VAT into amount and taxAmount and serializes the
 * rows into itemsJson. The subtotal, tax, due and status shown on screen are then read back from
 * formData. A second effect runs the other way, rebuilding the rows once from the first non-blank
 * itemsJson and restoring paid amount and type. The started flag gates the effect-driven writes,
 * and Save hands control to the ViewModel along with the back-navigation callback.
 */
package com.rallatix.app.ui.screens

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.rallatix.app.R
import com.rallatix.app.viewmodel.EditViewModel
import java.util.Locale
import java.util.UUID

/**
 * Takes the id to load, with 0 marking a new invoice, plus callbacks; onScanClick fires from the
 * scan animation, and onNavigateBack is handed to saveInvoice rather than called here directly.
 */
@Composable
fun BillsScreen(
    invoiceId: Long = 0L,
    onScanClick: () -> Unit = {},
    onInvoiceClick: (Long) -> Unit = {},
    onNavigateBack: () -> Unit
) {
    // ViewModel kept by the screen's owner: it outlives rotation and is cleared with the screen
    val viewModel: EditViewModel = viewModel()
    // formData is a delegated State, so every read, including reads inside the coroutines below,
    // sees the ViewModel's latest value rather than the value from when the composition ran.
    val formData by viewModel.formData.collectAsState()

    // Local copy of the type: the card tap cycles it, the restore effect copies formData.type into
    // it, and once started is true each change is pushed with updateType.
    var invoiceType by remember { mutableStateOf("Sales") } // or "Purchase"
    // The whole form scrolls as one column; the items table is a plain loop, not a lazy list, so
    // every row is composed.
    val scrollState = rememberScrollState()

    // An existing invoice gets only the changes made on this screen, never its starting values,
    // which would race with the invoice's own values loading.
    var started by remember { mutableStateOf(invoiceId == 0L) }

    LaunchedEffect(invoiceId) {
        // Re-runs only when invoiceId changes; what loadInvoice does with 0 is left to the
        // ViewModel.
        viewModel.loadInvoice(invoiceId)
    }

    // State for Items (Default 1 empty row)
    var invoiceItems by remember { 
        // Starts with one blank row at 5% VAT; each row gets a random UUID id, and copy keeps that
        // id when a field is edited.
        mutableStateOf(listOf(BillsScreenInvoiceLine(UUID.randomUUID().toString(), "", "", "5"))) 
    }

    // Sync calculation back to ViewModel
    LaunchedEffect(invoiceItems) {
        // Every edit replaces the list, so each keystroke reruns this effect with a new key and
        // recomputes totals and itemsJson from scratch. Until started is true it returns early, so
        // the blank starting row of an existing invoice is not written over the loaded values.
        if (!started) return@LaunchedEffect
        var sumPrice = 0.0
        var sumTax = 0.0
        
        // Generate JSON
        val jsonList = ArrayList<Map<String, String>>()
        
        // Example: rows (price 100, VAT 5) and (price 50, VAT 0) give sumPrice 150 and sumTax 5,
        // stored as "150.00" and "5.00".
        invoiceItems.forEach { item ->
            val price = item.price.toDoubleOrNull() ?: 0.0
            // A price or rate that does not parse, such as an empty field or "1.2.3", counts as 0
            // in the sums but is still written unchanged into itemsJson.
            val vatRate = item.vatRate.toDoubleOrNull() ?: 0.0
            // Tax is computed per row and summed unrounded; only the two totals are rounded, when
            // they are formatted.
            val tax = price * (vatRate / 100.0)
            
            sumPrice += price
            sumTax += tax
            
            // The raw price and VAT strings are stored, not the parsed numbers, so the text as
            // typed round-trips through itemsJson.
            jsonList.add(mapOf("name" to item.name, "price" to item.price, "vat" to item.vatRate))
        }
        
        // Fixed locale so the values can be parsed back with toDoubleOrNull
        viewModel.updateAmount(String.format(Locale.ROOT, "%.2f", sumPrice))
        viewModel.updateTaxAmount(String.format(Locale.ROOT, "%.2f", sumTax))
        
        // Update JSON String
        // Format: "Name|Price|Vat;Name|Price|Vat", a name's "%", ";" and "|" written as %25, %3B, %7C
        val jsonString = jsonList.joinToString(";") { "${it["name"]!!.replace("%", "%25").replace(";", "%3B").replace("|", "%7C")}|${it["price"]}|${it["vat"]}" }
        // The "%" escape runs first so the "%" signs added for ";" and "|" are not escaped again:
        // name A|B;5% becomes A%7CB%3B5%25. Price and VAT are written unescaped; the price field
        // admits only digits and dots, and the VAT toggle produces only "5" or "0".
        viewModel.updateItemsJson(jsonString)
        
        // Update Notes with First Item Name
        if (formData.notes.isBlank() && invoiceItems.isNotEmpty() && invoiceItems[0].name.isNotBlank()) {
            // Fills notes only while they are blank, so once they hold any text, including text
            // set here, later item name changes leave them alone.
            viewModel.updateNotes(invoiceItems[0].name)
        }
    }

    // Calculate Display Totals
    val dispSubtotal = formData.amount.toDoubleOrNull() ?: 0.0
    val dispTax = formData.taxAmount.toDoubleOrNull() ?: 0.0
    // Totals are parsed back from the ViewModel's strings instead of recomputed from the rows, so
    // values loaded with an invoice show before any edit; unparsable strings read as 0.
    val dispTotal = dispSubtotal + dispTax

    // Local paid text seeded with "0"; the restore effect copies formData.paidAmount into it only
    // while it still holds that seed.
    var paidAmount by remember { mutableStateOf("0") }
    
    // Set once rows are rebuilt from itemsJson, so later itemsJson writes coming from the sync
    // effect do not replace rows that are being edited.
    var hasInitializedItems by remember { mutableStateOf(false) }
    
    // Keyed on itemsJson, so it runs at first composition and again after every value the sync
    // effect writes; the payment and type restores below run on those same passes.
    LaunchedEffect(formData.itemsJson) {
        // Restore Items ONCE
        if (!formData.itemsJson.isBlank() && !hasInitializedItems) {
             // A parse failure leaves both the rows and the flag unchanged, so a later itemsJson
             // value gets another try.
             try {
                 // Parse "Name|Price|Vat;Name|Price|Vat"
                 val lines = formData.itemsJson.split(";")
                 if (lines.isNotEmpty()) {
                     // Each segment splits on "|": fewer than two parts drops the segment, a
                     // missing third part gives 5% VAT, and parts past the third are ignored.
                     // Example: "Tea|3.5" restores as name Tea, price 3.5, VAT 5.
                     val parsed = lines.mapNotNull {
                         val parts = it.split("|")
                         if (parts.size >= 2) {
                             // Decoding reverses the escape order with %25 last, so a name that
                             // literally held %7C was stored as %257C and comes back as %7C, not
                             // as "|".
                             BillsScreenInvoiceLine(UUID.randomUUID().toString(), parts[0].replace("%7C", "|").replace("%3B", ";").replace("%25", "%"), parts[1], if(parts.size > 2) parts[2] else "5")
                         } else null
                     }
                     if (parsed.isNotEmpty()) {
                         // With no valid segment the rows and flag stay as they are. The first
                         // non-blank itemsJson wins, including the "||5" the sync effect writes
                         // for a new invoice's blank row, which restores as one blank row with a
                         // fresh id.
                         invoiceItems = parsed
                         hasInitializedItems = true
                     }
                 }
             } catch (e: Exception) {
                 // Ignore parse error on init
             }
        }

        // Restore Payment State
        if (formData.paidAmount != "0" && paidAmount == "0") {
            // Restores only while the local value is still the seed "0", so a payment already
            // typed here is not replaced on a later pass.
            paidAmount = formData.paidAmount
        }
        if (formData.type != invoiceType) {
            // Copies the stored type in on each pass of this effect; after started, local changes
            // have already gone out through updateType, so the two normally match.
            invoiceType = formData.type
        }
    }

    // Calculate Due dynamically for display
    val paidVal = paidAmount.toDoubleOrNull() ?: 0.0
    // Due is clamped at zero: a total of 105 with 120 paid shows due 0.
    val dueVal = (dispTotal - paidVal).coerceAtLeast(0.0)
    // Example: total 105 with 50 paid gives Partially Paid and 105 paid gives Paid. With a total
    // of 0, paid 0 is Unpaid and paid 10 is Partially Paid, because Paid needs a positive total.
    val statusText = when {
        paidVal >= dispTotal && dispTotal > 0 -> "Paid"
        paidVal > 0 -> "Partially Paid"
        else -> "Unpaid"
    }

    // Save Logic Updates
    LaunchedEffect(invoiceType) { if (started) viewModel.updateType(invoiceType) }
    // After started, each key change is pushed to the ViewModel; statusText is derived, so an item
    // or payment edit that moves the status also triggers updateStatus.
    LaunchedEffect(paidAmount) { if (started) viewModel.updatePaidAmount(paidAmount) }
    LaunchedEffect(statusText) { if (started) viewModel.updateStatus(statusText) }
    // Keyed on Unit, this runs once per entry into composition and flips started, after which the
    // effects above write through on their next key change.
    LaunchedEffect(Unit) { started = true }

    val backgroundColor = Color(0xFFF5F5F7)

    // Zero window insets are passed, and the column below adds statusBarsPadding itself.
    Scaffold(
        containerColor = backgroundColor,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .statusBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // --- HEADER SECTION (RALLATIX + Scan + Type + Status) ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min), // Calculate height based on tallest child
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // LEFT COLUMN: Scan + Invoice Type
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    // 1. Lottie Scan Icon
                    val composition by rememberLottieComposition(
                        LottieCompositionSpec.RawRes(R.raw.scan)
                    )
                    // Loops the scan animation forever; progress is passed to LottieAnimation as a
                    // lambda, so it is read when drawing instead of on each composition.
                    val progress by animateLottieCompositionAsState(
                        composition,
                        iterations = LottieConstants.IterateForever
                    )

                    // Tapping the animation is the one place in this screen that calls
                    // onScanClick.
                    LottieAnimation(
                        composition = composition,
                        progress = { progress },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(140.dp)
                            .padding(top = 8.dp)
                            .clickable { onScanClick() },
                        contentScale = ContentScale.Fit
                    )
                    
                    // 2. Invoice Type - tap to cycle through the types
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { 
                                // Cycles Sales, Purchase, Quotation, Debit Note, Credit Note, then
                                // back to Sales; any other value, such as one restored from
                                // formData, also moves to Sales.
                                invoiceType = when(invoiceType) {
                                   "Sales" -> "Purchase"
                                   "Purchase" -> "Quotation"
                                   "Quotation" -> "Debit Note"
                                   "Debit Note" -> "Credit Note"
                                   else -> "Sales"
                               }
                            },
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text(
                                text = "Invoice Type",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                color = Color.Black.copy(alpha = 0.7f)
                            )
                            
                            // Animated Text
                            Crossfade(
                                targetState = invoiceType,
                                label = "TypeTransition"
                            ) { type ->
                                Text(
                                    text = type,
                                    color = Color.Black,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    fontStyle = FontStyle.Italic
                                )
                            }
                        }
                    }
                }
                // RIGHT COLUMN: RALLATIX + Paid Status
                Column(
                    modifier = Modifier.weight(1.5f).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 1. RALLATIX Title (Top Right)
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp), // Push down slightly
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "RALLATIX",
                            color = Color.Black.copy(alpha = 0.2f), // Grey/Cloudy
                            fontSize = 34.sp,
                            fontStyle = FontStyle.Italic,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 4.sp
                        )
                    }
                    
                    // 2. Status Card
                    Card(
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column(
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Status label and color from the computed payment status
                            val (displayStatus, displayColor) = when (statusText) {
                                "Paid" -> "PAID" to Color(0xFF00C853)
                                "Partially Paid" -> "PARTIALLY PAID" to Color(0xFF2962FF)
                                else -> "UNPAID" to Color(0xFFD50000)
                            }

                            Text(
                                text = displayStatus,
                                fontSize = 36.sp,
                                fontWeight = FontWeight.ExtraBold,
                                letterSpacing = 2.sp,
                                fontStyle = FontStyle.Italic,
                                color = displayColor,
                                textAlign = TextAlign.Center
                            )

                            Spacer(Modifier.height(8.dp))
                            
                            // Reference and bank row
                             Row(
                                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically // Align center for input + dropdown
                            ) {
                                // Reference Input
                                Box(modifier = Modifier.weight(1.2f)) {
                                    // Writes straight to the ViewModel on each keystroke, without
                                    // the started gate that the effects use.
                                    BasicInput(
                                        value = formData.reference,
                                        onValueChange = viewModel::updateReference,
                                        placeholder = "Reference",
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                                
                                // --- Horizontal Bank Selector ---
                                var expandedBank by remember { mutableStateOf(false) }
                                // Index into formData.payments, -1 for none; it is remembered at
                                // this spot in the card, so a new composition starts at -1 and is
                                // rebuilt from selectedBankId.
                                var selectedBankIndex by remember { mutableStateOf(-1) }
                                // Initialize selection from ViewModel safely
                                LaunchedEffect(formData.selectedBankId, formData.payments) {
                                    // Matches the same "bankName (accountNumber)" string a menu
                                    // pick stores, so two payments with identical name and number
                                    // resolve to the first. No match leaves the current index as
                                    // it is rather than clearing it.
                                    val idx = formData.payments.indexOfFirst { "${it.bankName} (${it.accountNumber})" == formData.selectedBankId }
                                    if (idx != -1) selectedBankIndex = idx
                                }
                                // The bounds check covers no bank selected yet and a payments list
                                // that shrank after a bank was selected. In those cases the label
                                // falls back to "Select Bank".
                                val selectedBankName = if (selectedBankIndex in formData.payments.indices) {
                                     "${formData.payments[selectedBankIndex].bankName}..."
                                } else { "Select Bank" }
                                
                                // fillMaxHeight lets the selector take the height of the row it
                                // shares with the reference field.
                                Box(modifier = Modifier.weight(1f).fillMaxHeight()) { 
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .fillMaxHeight()
                                            .background(Color(0xFFF0F2F5), RoundedCornerShape(8.dp)) 
                                            .clickable { expandedBank = true }
                                            .padding(horizontal = 12.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween
                                    ) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Icon(Icons.Default.CreditCard, null, tint = Color.Gray, modifier = Modifier.size(14.dp))
                                            Spacer(Modifier.width(6.dp))
                                            // One line with an ellipsis keeps a long bank name
                                            // from widening the selector.
                                            Text(text = selectedBankName, fontSize = 12.sp, color = Color.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                        }
                                        Icon(Icons.Default.KeyboardArrowDown, null, modifier = Modifier.size(14.dp))
                                    }
                                    
                                    DropdownMenu(
                                        expanded = expandedBank,
                                        onDismissRequest = { expandedBank = false },
                                        modifier = Modifier.fillMaxWidth(0.5f)
                                    ) {
                                        if (formData.payments.isEmpty()) {
                                            // With no payments the menu offers one fixed entry and
                                            // stores its name as the selected bank, without an
                                            // account number.
                                            DropdownMenuItem(
                                                text = { Text(text = "Universal Bank", fontSize = 14.sp) },
                                                onClick = { 
                                                    selectedBankIndex = 0
                                                    viewModel.updateSelectedBank("Universal Bank")
                                                    expandedBank = false 
                                                }
                                            )
                                        } else {
                                            // A pick stores the index used for the label and the
                                            // combined name-and-account string in the ViewModel,
                                            // then closes the menu.
                                            formData.payments.forEachIndexed { index, bank ->
                                                DropdownMenuItem(
                                                    text = { 
                                                        Column {
                                                            Text(text = "${bank.bankName} - ${bank.accountNumber}", fontSize = 14.sp)
                                                        }
                                                    },
                                                    onClick = { 
                                                        selectedBankIndex = index
                                                        viewModel.updateSelectedBank("${bank.bankName} (${bank.accountNumber})")
                                                        expandedBank = false 
                                                    }
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // --- INFO ROW (Voucher | Invoice | Date) ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top // Align labels
            ) {
                // Voucher: Read Only
                InfoField("Voucher #", "PV-NEW", Modifier.weight(1f))
                
                // Invoice: Editable (Number)
                InfoInput(
                    label = "Invoice #",
                    value = formData.invoiceNumber,
                    onValueChange = viewModel::updateInvoiceNumber,
                    modifier = Modifier.weight(1f),
                    placeholder = "No."
                )
                
                // Date: Editable
                InfoInput(
                    label = "Date",
                    value = formData.date,
                    onValueChange = viewModel::updateDate,
                    modifier = Modifier.weight(1f)
                )
            }

            // --- DUE ---
            Card(
                 modifier = Modifier.fillMaxWidth(),
                 shape = RoundedCornerShape(16.dp),
                 colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Due
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Due is clamped at zero, so green means the payment covers the total.
                        val dueColor = if (dueVal > 0) Color.Red else Color(0xFF00C853) // Red if > 0, Green if 0
                        Text("Due:", color = dueColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)

                        Spacer(Modifier.width(8.dp))
                        // Formatted with the device's default locale, unlike the Locale.ROOT
                        // strings kept in formData, so the decimal separator can differ; this text
                        // is display only.
                        Text("AED ${String.format("%.2f", dueVal)}", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // --- ITEMS TABLE ---
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
               // Header widths of 30, weight 1, 100, 80 and 40 dp repeat the widths used in each
               // row below, so the columns line up.
               Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                   // Header
                   Row(modifier = Modifier.fillMaxWidth()) {
                       Text("#", modifier = Modifier.width(30.dp), fontSize = 12.sp, color = Color.Gray)
                       Text("Item", modifier = Modifier.weight(1f), fontSize = 12.sp, color = Color.Gray)
                       Text("Base Price", modifier = Modifier.width(100.dp), fontSize = 12.sp, color = Color.Gray, textAlign = TextAlign.End)
                       Text("VAT (0cm)", modifier = Modifier.width(80.dp), fontSize = 12.sp, color = Color.Gray, textAlign = TextAlign.End)
                       Text("", modifier = Modifier.width(40.dp)) // Action/Spacer
                   }
                   
                   // Rows
                   invoiceItems.forEachIndexed { index, item ->
                       Row(verticalAlignment = Alignment.CenterVertically) {
                           // Rows are addressed by position: each handler copies the list and
                           // replaces or removes that index, and the new list becomes the sync
                           // effect's next key.
                           Text("${index + 1}", modifier = Modifier.width(30.dp))
                           
                           // Item name
                           BasicTextField(
                               value = item.name,
                               onValueChange = { newName -> 
                                   invoiceItems = invoiceItems.toMutableList().apply { this[index] = item.copy(name = newName) }
                               },
                               modifier = Modifier.weight(1f),
                               textStyle = LocalTextStyle.current.copy(fontWeight = FontWeight.Bold, color = Color.Black),
                               cursorBrush = SolidColor(Color.Black)
                           )

                           // Base Price
                           Row(modifier = Modifier.width(100.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text("AED ", fontSize = 12.sp, color = Color.Gray)
                                // Keeps only digits and dots, so "1,5a" becomes "15". A whole
                                // entry worth under 0.01, such as "0" or "00", becomes "0.01",
                                // while "0." passes so "0.05" can still be typed. "1.2.3" passes
                                // the filter and then counts as 0 in the totals.
                                BasicTextField(
                                   value = item.price,
                                   onValueChange = { newVal ->
                                       val cleanStr = newVal.filter { it.isDigit() || it == '.' }
                                       // Whole values below 0.01 are raised to 0.01
                                       val finalStr = if(cleanStr.isNotEmpty() && (cleanStr.toDoubleOrNull() ?: 0.0) < 0.01 && !cleanStr.contains(".")) {
                                           "0.01" 
                                       } else cleanStr

                                       invoiceItems = invoiceItems.toMutableList().apply { this[index] = item.copy(price = finalStr) }
                                   },
                                   modifier = Modifier.weight(1f),
                                   textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.End, color = Color.Black),
                                   keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                               )
                           }
                           
                           // VAT Toggle (0% / 5%)
                           Box(modifier = Modifier.width(80.dp), contentAlignment = Alignment.CenterEnd) {
                               Row(
                                   verticalAlignment = Alignment.CenterVertically,
                                   modifier = Modifier.clickable {
                                      // Any rate other than "5" switches to "5", so a restored
                                      // rate such as "12" becomes 5 on the first tap.
                                      val newVat = if (item.vatRate == "5") "0" else "5"
                                      invoiceItems = invoiceItems.toMutableList().apply { this[index] = item.copy(vatRate = newVat) }
                                   }
                               ) {
                                   Text(
                                       text = "${item.vatRate}%", 
                                       color = if (item.vatRate == "0") Color.Gray else Color.Black,
                                       fontSize = 12.sp
                                   )
                               }
                           }

                           // Remove/Add Actions
                           Row(modifier = Modifier.width(40.dp), horizontalArrangement = Arrangement.End) {
                                // Only the last row shows Add and the others show Delete, so
                                // Delete appears only when there are at least two rows and the
                                // list keeps at least one row.
                                if (index == invoiceItems.size - 1) {
                                    IconButton(onClick = {
                                        invoiceItems = invoiceItems + BillsScreenInvoiceLine(UUID.randomUUID().toString(), "", "", "5")
                                    }, modifier = Modifier.size(24.dp)) {
                                        Icon(Icons.Default.Add, null, tint = Color(0xFF2962FF), modifier = Modifier.size(16.dp))
                                    }
                                } else {
                                    IconButton(onClick = {
                                        if (invoiceItems.size > 1) {
                                            invoiceItems = invoiceItems.toMutableList().apply { removeAt(index) }
                                        }
                                    }, modifier = Modifier.size(24.dp)) {
                                        Icon(Icons.Default.Delete, null, tint = Color.Red, modifier = Modifier.size(16.dp))
                                    }
                                }
                           }
                       }
                       // Dividers go between rows only, none after the last.
                       if (index < invoiceItems.size - 1) {
                           Divider(color = Color.LightGray.copy(0.2f))
                       }
                   }
               }
            }

            // --- TOTALS ---
            Card(
                 modifier = Modifier.fillMaxWidth(),
                 shape = RoundedCornerShape(16.dp),
                 colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Summary of Expense", fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))

                    
                    // Both amounts come from formData, not from the local rows.
                    SummaryRow("Sub Total", dispSubtotal)
                    SummaryRow("Tax Amount", dispTax)
                    
                    // Paid Row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                         Text("Paid", fontSize = 14.sp)
                         Row(verticalAlignment = Alignment.Bottom) {
                             Text("AED ", color = Color.Black, fontSize = 14.sp, modifier = Modifier.padding(bottom = 4.dp))
                             // The paid text is kept as typed, with no filtering; text that does
                             // not parse counts as 0 in the due and status math, while the raw
                             // text is what updatePaidAmount receives.
                             BasicTextField(
                                 value = paidAmount,
                                 onValueChange = {
                                     paidAmount = it
                                 },
                                 modifier = Modifier.width(80.dp),
                                 textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.End, color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Medium),
                                 keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                 cursorBrush = SolidColor(Color.Black)
                             )
                         }
                    }

                    // Hidden once the payment covers the total.
                    if (dueVal > 0) {
                        SummaryRow("Due", dueVal, color = Color.Red)
                    }
                    
                    Divider(modifier = Modifier.padding(vertical = 8.dp))
                    SummaryRow("Total", dispTotal, isTotal = true, color = Color(0xFF00838F))
                }
            }

            // --- NOTES / DETAILS ---
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Expense Category / Notes", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    Spacer(Modifier.height(8.dp))
                    // Edits go straight to the ViewModel; the items effect also writes here while
                    // the notes are blank.
                    BasicTextField(
                        value = formData.notes,
                        onValueChange = viewModel::updateNotes,
                        modifier = Modifier.fillMaxWidth().height(60.dp),
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.TopStart) {
                                // The placeholder sits in the same Box beneath the field and
                                // disappears with the first character.
                                if (formData.notes.isEmpty()) {
                                    Text("Enter category...", color = Color.Gray) 
                                }
                                innerTextField()
                            }
                        },
                        textStyle = LocalTextStyle.current.copy(color = Color.Black),
                        cursorBrush = SolidColor(Color.Black)
                    )
                }
            }

            // The Save button below passes onNavigateBack to saveInvoice, so when navigation
            // happens is decided by the ViewModel.
            Spacer(Modifier.height(16.dp))

            // --- ACTION BUTTONS ---
            Button(onClick = { viewModel.saveInvoice(onNavigateBack) }, modifier = Modifier.fillMaxWidth().height(56.dp), shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2546D8))) { Text("Save") }
            Spacer(Modifier.height(80.dp))
        }
    }
}

// Struct for Invoice Line Item
data class BillsScreenInvoiceLine(
    val id: String = UUID.randomUUID().toString(),
    var name: String,
    var price: String, // "1.00" for Base Price
    var vatRate: String // "5" or "0"
)

/**
 * Label on the left and the amount to two places on the right; isTotal enlarges and bolds both and
 * swaps the color argument for a fixed total color.
 */
@Composable
fun SummaryRow(label: String, amount: Double, isTotal: Boolean = false, color: Color = Color.Black) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontSize = if(isTotal) 16.sp else 14.sp, fontWeight = if(isTotal) FontWeight.Bold else FontWeight.Normal)
        Text("AED ${String.format("%.2f", amount)}", color = if(isTotal) Color(0xFF5856D6) else color, fontWeight = if(isTotal) FontWeight.Bold else FontWeight.Medium, fontSize = if(isTotal) 18.sp else 14.sp)
    }
}

/**
 * Single-line field in a box fixed at 24 dp tall, with a gray placeholder drawn while the value is
 * empty; textAlign End moves both the placeholder and the field to the right edge.
 */
@Composable
fun BasicInput(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    textAlign: TextAlign = TextAlign.Start
) {
    Box(
        modifier = modifier.height(24.dp),
        contentAlignment = if (textAlign == TextAlign.End) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        if (value.isEmpty()) {
            Text(
                text = placeholder,
                modifier = Modifier.fillMaxWidth(),
                color = Color.Gray,
                fontSize = 13.sp,
                textAlign = textAlign // Reuse alignment for hint
            )
        }
        // Declared after the placeholder in the Box, so it draws on top of it and receives the
        // taps.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.bodyMedium.copy(
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = textAlign
            ),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            cursorBrush = SolidColor(Color.Black)
        )
    }
}

/**
 * Read-only label over a bold value, used for the fixed voucher number.
 */
@Composable
fun InfoField(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(text = label, color = Color.Gray, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Text(text = value, color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Label over a BasicInput; the DD/MM/YYYY default is only a placeholder and does not check what is
 * typed, and the modifier sizes the column rather than the inner field.
 */
@Composable
fun InfoInput(label: String, value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier, placeholder: String = "DD/MM/YYYY") {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(text = label, color = Color.Gray, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        
        BasicInput(
            value = value,
            onValueChange = onValueChange,
            placeholder = placeholder
        )
    }
}
